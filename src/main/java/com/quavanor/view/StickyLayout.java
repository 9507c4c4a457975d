package com.quavanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout for a header above sticky content. Tab1Activity only declares a field of this type; its
 * folding header is driven by TouchCallbackLayout and ViewPagerHeaderHelper.
 */
public class StickyLayout extends LinearLayout {

	public StickyLayout(Context context) {
		super(context);
	}

	/**
	 * The two-argument constructor is the one layout inflation calls; neither constructor adds
	 * anything to LinearLayout.
	 */
	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
