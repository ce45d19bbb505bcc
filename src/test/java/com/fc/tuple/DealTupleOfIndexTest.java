/*
 * Checks that slot numbering maps all pairs of the ProgramsTest parameters one-to-one.
 */
package com.fc.tuple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.ProgramsTest;

import interaction.DataCenter;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DealTupleOfIndexTest {

	@Test
	public void everyTupleHasItsOwnSlot() {
		DataCenter dataCenter = new DataCenter(ProgramsTest.PARAM, 2);
		// The value counts sum to 64 and their squares to 544, so (64 * 64 - 544) / 2 = 1776
		// pairs.
		assertEquals(1776, dataCenter.coveringArrayNum);
		DealTupleOfIndex DOI = new DealTupleOfIndex(dataCenter);
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < dataCenter.coveringArrayNum; i++) {
			Tuple t = DOI.getTupleFromIndex(i);
			assertEquals(i, DOI.getIndexOfTuple(t));
			assertTrue(t.toString(), seen.add(t.toString()));
		}
	}
}
