// Stand-in for MPAndroidChart's (v2 API) XAxis, written for this project from the app's calls.
// The stand-in LineChart draws the x labels below the chart.
package com.github.mikephil.charting.components;

/**
 * The x axis: its labels come from LineData's x values.
 */
public class XAxis extends AxisBase {

	/**
	 * Only BOTTOM exists here; MPAndroidChart has more positions.
	 */
	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;
	private int spaceBetweenLabels = 4;

	public XAxisPosition getPosition() {
		return position;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	/** The least space kept between two labels, in characters; labels that would crowd are skipped. */
	public int getSpaceBetweenLabels() {
		return spaceBetweenLabels;
	}

	public void setSpaceBetweenLabels(int characters) {
		this.spaceBetweenLabels = characters;
	}
}
