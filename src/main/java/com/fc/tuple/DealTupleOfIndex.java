package com.fc.tuple;

import com.fc.testObject.TestCaseImplement;

import interaction.DataCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Numbers every degree-way tuple of a DataCenter from 0 to coveringArrayNum - 1. The sets of
 * parameters come in lexicographic order, and within a set the values count up with the last
 * parameter changing fastest.
 */
public class DealTupleOfIndex {
	private DataCenter dataCenter;
	private List<int[]> indexSets = new ArrayList<int[]>();
	private Map<String, Integer> setNumbers = new HashMap<String, Integer>();
	private int[] firstSlots; // slot of the first tuple of each set, then coveringArrayNum

	public DealTupleOfIndex(DataCenter dataCenter) {
		this.dataCenter = dataCenter;
		Tuple all = new Tuple(dataCenter.n, new TestCaseImplement(dataCenter.n));
		int[] indexes = new int[dataCenter.n];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = i;
		all.setParamIndex(indexes);
		List<Tuple> sets = all.getChildTuplesByDegree(dataCenter.degree);
		firstSlots = new int[sets.size() + 1];
		for (int s = 0; s < sets.size(); s++) {
			int[] set = sets.get(s).getParamIndex();
			indexSets.add(set);
			setNumbers.put(Arrays.toString(set), s);
			int size = 1;
			for (int i : set)
				size *= dataCenter.param[i];
			firstSlots[s + 1] = firstSlots[s] + size;
		}
	}

	public int getIndexOfTuple(Tuple tuple) {
		int[] indexes = tuple.getParamIndex();
		int[] values = tuple.getParamValue();
		int slot = 0;
		for (int i = 0; i < indexes.length; i++)
			slot = slot * dataCenter.param[indexes[i]] + values[i];
		return firstSlots[setNumbers.get(Arrays.toString(indexes))] + slot;
	}

	public Tuple getTupleFromIndex(int index) {
		int s = 0;
		while (firstSlots[s + 1] <= index)
			s++;
		int[] set = indexSets.get(s);
		TestCaseImplement testCase = new TestCaseImplement(dataCenter.n);
		int slot = index - firstSlots[s];
		for (int i = set.length - 1; i >= 0; i--) {
			testCase.set(set[i], slot % dataCenter.param[set[i]]);
			slot /= dataCenter.param[set[i]];
		}
		Tuple tuple = new Tuple(set.length, testCase);
		tuple.setParamIndex(set);
		return tuple;
	}
}
