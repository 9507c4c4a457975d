package com.quavanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports the soft keyboard being shown or hidden. With the window resized for
 * the keyboard (adjustResize), the layout shrinks by the keyboard height when it opens and grows
 * back when it closes; changes with a new width (rotation) are not reported.
 */
public class ResizeLayout extends LinearLayout {

	public interface OnSoftKeyboardListener {
		void onShown(int keyboardHeight);

		void onHidden();
	}

	/**
	 * One listener at a time: setting a new one replaces the old, and null stops the reports.
	 */
	private OnSoftKeyboardListener listener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh 0 is the first layout, and a new width is a rotation: neither is the keyboard.
		if (listener == null || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		// A shrink is reported as the keyboard opening, with the lost height: 1920 to 1100 reports
		// 820. Any growth is reported as hidden, with no height.
		if (h < oldh) {
			listener.onShown(oldh - h);
		} else {
			listener.onHidden();
		}
	}
}
