// Stand-in for MPAndroidChart's (v2 API) ValueFormatter, written for this project from the app's
// calls. The stand-in LineChart uses it for the left axis labels.
package com.github.mikephil.charting.utils;

/**
 * Turns an axis value into its label text.
 */
public interface ValueFormatter {

	String getFormattedValue(float value);
}
