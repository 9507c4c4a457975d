// Stand-in for MPAndroidChart's (v2 API) AxisBase, written for this project from the app's calls:
// the grid, axis line and label switches the stand-in LineChart draws with.
package com.github.mikephil.charting.components;

/**
 * Shared settings of the x and y axes.
 */
public abstract class AxisBase extends ComponentBase {

	private boolean drawGridLines = true;
	private boolean drawLabels = true;
	private float axisLineWidth = 1f;
	private float[] gridDash;

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public void setDrawLabels(boolean enabled) {
		this.drawLabels = enabled;
	}

	/** In dp. */
	public float getAxisLineWidth() {
		return axisLineWidth;
	}

	/** In dp. */
	public void setAxisLineWidth(float width) {
		this.axisLineWidth = width;
	}

	/** Draws the grid lines dashed: line and space lengths in dp, and the phase. */
	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		this.gridDash = new float[] { lineLength, spaceLength, phase };
	}

	/** {line, space, phase} in dp, or null for solid grid lines. */
	public float[] getGridDash() {
		return gridDash;
	}
}
