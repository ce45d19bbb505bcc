package com.fc.tuple;

import com.fc.testObject.TestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Some parameters of a test case, named by their indexes in ascending order, with the values the
 * test case holds there.
 */
public class Tuple {
	private int degree;
	private TestCase testCase;
	private int[] paramIndex;

	public Tuple(int degree, TestCase testCase) {
		this.degree = degree;
		this.testCase = testCase;
		this.paramIndex = new int[degree];
	}

	public void setParamIndex(int[] paramIndex) {
		this.paramIndex = paramIndex;
	}

	public int[] getParamIndex() {
		return paramIndex;
	}

	public int getDegree() {
		return degree;
	}

	public int[] getParamValue() {
		int[] values = new int[paramIndex.length];
		for (int i = 0; i < values.length; i++)
			values[i] = testCase.getData()[paramIndex[i]];
		return values;
	}

	/**
	 * A tuple for every d-subset of this tuple's indexes, over the same test case.
	 */
	public List<Tuple> getChildTuplesByDegree(int d) {
		List<Tuple> result = new ArrayList<Tuple>();
		addChildTuples(result, new int[d], 0, 0);
		return result;
	}

	// Fills chosen[k..] with indexes taken in order from paramIndex[start..].
	private void addChildTuples(List<Tuple> result, int[] chosen, int k, int start) {
		if (k == chosen.length) {
			Tuple child = new Tuple(chosen.length, testCase);
			child.setParamIndex(chosen.clone());
			result.add(child);
			return;
		}
		for (int i = start; i <= paramIndex.length - (chosen.length - k); i++) {
			chosen[k] = paramIndex[i];
			addChildTuples(result, chosen, k + 1, i + 1);
		}
	}

	/**
	 * Whether every index of t is one of this tuple's, holding the same value.
	 */
	public boolean contains(Tuple t) {
		int[] values = getParamValue();
		int[] otherIndexes = t.getParamIndex();
		int[] otherValues = t.getParamValue();
		for (int i = 0; i < otherIndexes.length; i++) {
			boolean found = false;
			for (int j = 0; j < paramIndex.length; j++)
				if (paramIndex[j] == otherIndexes[i] && values[j] == otherValues[i])
					found = true;
			if (!found)
				return false;
		}
		return true;
	}

	public String toString() {
		String result = "";
		int[] values = getParamValue();
		for (int i = 0; i < paramIndex.length; i++)
			result += (i == 0 ? "" : " ") + "P" + paramIndex[i] + "=" + values[i];
		return result;
	}
}
