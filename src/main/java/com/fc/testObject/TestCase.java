package com.fc.testObject;

/**
 * One row of a test suite: a value for each parameter.
 */
public interface TestCase {

	public void set(int index, int value);

	public int[] getData();
}
