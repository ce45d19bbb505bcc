package com.fc.testObject;

public class TestCaseImplement implements TestCase {

	private int[] data;

	/**
	 * A row of n parameters, all at value 0.
	 */
	public TestCaseImplement(int n) {
		this.data = new int[n];
	}

	/**
	 * A row over the given array, which is kept, not copied.
	 */
	public TestCaseImplement(int[] values) {
		this.data = values;
	}

	public void set(int index, int value) {
		data[index] = value;
	}

	public int[] getData() {
		return data;
	}
}
