// Stand-in for MPAndroidChart's (v2 API) Legend, written for this project from the app's calls.
// The stand-in LineChart draws it below the chart on the right, one square per data set.
package com.github.mikephil.charting.components;

/**
 * The key naming each data set by its colour.
 */
public class Legend extends ComponentBase {

	/**
	 * There is only one position, unlike MPAndroidChart's full set.
	 */
	public enum LegendPosition {
		BELOW_CHART_RIGHT
	}

	public enum LegendForm {
		SQUARE
	}

	private LegendPosition position = LegendPosition.BELOW_CHART_RIGHT;

	public LegendPosition getPosition() {
		return position;
	}

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	/** Always drawn as squares. */
	public void setForm(LegendForm form) {
	}
}
