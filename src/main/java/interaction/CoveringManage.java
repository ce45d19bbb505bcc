package interaction;

import com.fc.testObject.TestCaseImplement;
import com.fc.tuple.DealTupleOfIndex;
import com.fc.tuple.Tuple;

/**
 * Records which degree-way tuples a row covers.
 */
public class CoveringManage {
	private DataCenter dataCenter;
	private DealTupleOfIndex DOI;

	public CoveringManage(DataCenter dataCenter) {
		this.dataCenter = dataCenter;
		this.DOI = new DealTupleOfIndex(dataCenter);
	}

	/**
	 * Marks 1 each degree-way tuple of the row whose mark is still 0, and returns unCovered less
	 * the number newly marked.
	 */
	public Integer setCover(Integer unCovered, int[] coveredMark, int[] testCase) {
		Tuple row = new Tuple(testCase.length, new TestCaseImplement(testCase));
		int[] indexes = new int[testCase.length];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = i;
		row.setParamIndex(indexes);
		for (Tuple t : row.getChildTuplesByDegree(dataCenter.degree)) {
			int slot = DOI.getIndexOfTuple(t);
			if (coveredMark[slot] == 0) {
				coveredMark[slot] = 1;
				unCovered--;
			}
		}
		return unCovered;
	}
}
