// Stand-in for MPAndroidChart's (v2 API) LineDataSet, written for this project from the app's
// calls. The stand-in LineChart draws it as a polyline in its colour; the fill colour is only kept.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled series of entries with its line and circle style. Widths and sizes are in dp.
 */
public class LineDataSet {

	private final List<Entry> yVals;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private int fillColor = Color.rgb(140, 234, 255);
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private boolean drawCircleHole = true;
	private boolean drawValues = true;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setCircleSize(float circleSize) {
		this.circleSize = circleSize;
	}

	public boolean isDrawCircleHoleEnabled() {
		return drawCircleHole;
	}

	public void setDrawCircleHole(boolean enabled) {
		this.drawCircleHole = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}

	/** Smallest value, or 0 for no entries. */
	public float getYMin() {
		if (yVals.isEmpty()) {
			return 0f;
		}
		float min = Float.MAX_VALUE;
		for (Entry e : yVals) {
			min = Math.min(min, e.getVal());
		}
		return min;
	}

	/** Largest value, or 0 for no entries. */
	public float getYMax() {
		if (yVals.isEmpty()) {
			return 0f;
		}
		float max = -Float.MAX_VALUE;
		for (Entry e : yVals) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}
}
