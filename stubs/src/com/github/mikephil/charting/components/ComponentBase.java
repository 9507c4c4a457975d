// Stand-in for MPAndroidChart's (v2 API) ComponentBase, written for this project from the app's
// calls: the enabled flag, text colour and text size (dp) the stand-in LineChart draws with.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Shared settings of the legend and the axes.
 */
public abstract class ComponentBase {

	private boolean enabled = true;
	private int textColor = Color.BLACK;
	private float textSize = 10f;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	/** In dp. */
	public float getTextSize() {
		return textSize;
	}

	/** In dp. */
	public void setTextSize(float size) {
		this.textSize = size;
	}
}
