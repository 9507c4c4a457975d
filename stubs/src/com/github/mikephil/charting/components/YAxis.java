// Stand-in for MPAndroidChart's (v2 API) YAxis, written for this project from the app's calls.
// The stand-in LineChart scales the data to its range and labels it with its formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * A y axis: its range (fixed ends or from the data) and label format.
 */
public class YAxis extends AxisBase {

	private ValueFormatter valueFormatter;
	private boolean startAtZero = true;
	private boolean drawLimitLinesBehindData;
	private Float axisMaxValue;
	private Float axisMinValue;

	/** The app adds no limit lines, so there are none to remove. */
	public void removeAllLimitLines() {
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		this.drawLimitLinesBehindData = enabled;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public boolean isStartAtZeroEnabled() {
		return startAtZero;
	}

	/** true makes the range include 0 when no minimum is set. */
	public void setStartAtZero(boolean enabled) {
		this.startAtZero = enabled;
	}

	public void setAxisMaxValue(float max) {
		this.axisMaxValue = max;
	}

	public void setAxisMinValue(float min) {
		this.axisMinValue = min;
	}

	/** The fixed top, or null to take it from the data. */
	public Float getAxisMaxValue() {
		return axisMaxValue;
	}

	/** The fixed bottom, or null to take it from the data. */
	public Float getAxisMinValue() {
		return axisMinValue;
	}

	/** The label for a value, through the formatter if one is set. */
	public String getFormattedLabel(float value) {
		if (valueFormatter != null) {
			return valueFormatter.getFormattedValue(value);
		}
		// With no formatter, whole numbers print bare and others to one decimal. MPAndroidChart
		// picks the decimals from the label step.
		if (value == (int) value) {
			return String.valueOf((int) value);
		}
		return String.valueOf(Math.round(value * 10f) / 10f);
	}
}
