// Stand-in for MPAndroidChart's (v2 API) LineData, written for this project from the app's calls.
// The stand-in LineChart draws its x labels and data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The x labels and the data sets drawn over them.
 */
public class LineData {

	private final List<String> xVals;
	private final List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}

	/** Smallest value over all sets that have entries, or 0. */
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (LineDataSet set : dataSets) {
			if (!set.getYVals().isEmpty()) {
				min = Math.min(min, set.getYMin());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	/** Largest value over all sets that have entries, or 0. */
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : dataSets) {
			if (!set.getYVals().isEmpty()) {
				max = Math.max(max, set.getYMax());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}
}
