package ca;

import interaction.DataCenter;

/**
 * The coverage marks of a DataCenter's tuples: one entry per tuple slot, 0 while uncovered.
 */
public class ART {
	public int[] coveredMark;

	public ART(DataCenter dataCenter) {
		coveredMark = new int[dataCenter.coveringArrayNum];
	}
}
