// Stand-in for MPAndroidChart's (v2 API) Entry, written for this project from the app's calls.
// The stand-in LineChart draws it as one point of a polyline.
package com.github.mikephil.charting.data;

/**
 * One point: a value at an x index (the position in LineData's x labels).
 */
public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
