/*
 * Checks the count setCover returns, and its marks, against a direct search of the rows.
 */
package interaction;

import static org.junit.Assert.assertEquals;

import com.fc.testObject.TestCaseImplement;
import com.fc.tuple.DealTupleOfIndex;
import com.fc.tuple.Tuple;

import org.junit.Test;

public class CoveringManageTest {

	@Test
	public void setCoverMarksOnlyTheTuplesARowNewlyCovers() {
		// There are 2*3 + 2*2 + 3*2 = 16 pairs; each row holds 3, and the second adds only 2 new
		// ones: (1,1) on parameters 0 and 2, and (2,1) on parameters 1 and 2.
		DataCenter dataCenter = new DataCenter(new int[] {2, 3, 2}, 2);
		int[] coveredMark = new int[dataCenter.coveringArrayNum];
		CoveringManage cm = new CoveringManage(dataCenter);
		int[][] rows = {{1, 2, 0}, {1, 2, 1}};
		Integer unCovered = cm.setCover(coveredMark.length, coveredMark, rows[0]);
		assertEquals(16 - 3, (int) unCovered);
		// The second row shares the pair of parameters 0 and 1 with the first.
		unCovered = cm.setCover(unCovered, coveredMark, rows[1]);
		assertEquals(16 - 5, (int) unCovered);

		DealTupleOfIndex DOI = new DealTupleOfIndex(dataCenter);
		for (int i = 0; i < coveredMark.length; i++) {
			int inRows = 0;
			for (int[] row : rows) {
				Tuple all = new Tuple(3, new TestCaseImplement(row));
				all.setParamIndex(new int[] {0, 1, 2});
				// A slot must be marked exactly when some row contains its tuple.
				inRows |= all.contains(DOI.getTupleFromIndex(i)) ? 1 : 0;
			}
			assertEquals(DOI.getTupleFromIndex(i).toString(), inRows, coveredMark[i]);
		}
	}
}
