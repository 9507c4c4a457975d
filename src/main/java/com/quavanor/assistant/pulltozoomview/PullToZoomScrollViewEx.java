package com.quavanor.assistant.pulltozoomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉放大: a scroll view around the content view. The developer tab, its one user, sets no zoom
 * view or header view and turns zoom and parallax off, so the view keeps only the scrolling and the
 * settings that IPullToZoom reports. It reads no XML attributes.
 */
public class PullToZoomScrollViewEx extends LinearLayout implements IPullToZoom<ScrollView> {

	private final ScrollView rootView;
	private View contentView;

	/**
	 * These three are only stored and reported; nothing in this class acts on them.
	 */
	private boolean zoomEnabled = true;
	private boolean parallax = true;
	private boolean hideHeader = false;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		rootView = new ScrollView(context);
		// The ScrollView is this layout's only child and fills it.
		addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public ScrollView getPullRootView() {
		return rootView;
	}

	@Override
	public View getZoomView() {
		// There is no zoom view and no header view, so both getters always return null.
		return null;
	}

	@Override
	public View getHeaderView() {
		return null;
	}

	/**
	 * Sets the content shown in the scroll view.
	 */
	public void setScrollContentView(View view) {
		// A ScrollView takes a single child, so the old content is removed first; a second addView
		// would throw.
		if (contentView != null) {
			rootView.removeView(contentView);
		}
		contentView = view;
		// A null view leaves the scroll view empty.
		if (view != null) {
			rootView.addView(view, new ScrollView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setHideHeader(boolean hideHeader) {
		this.hideHeader = hideHeader;
	}

	public void setParallax(boolean parallax) {
		this.parallax = parallax;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	@Override
	public boolean isHideHeader() {
		return hideHeader;
	}

	@Override
	public boolean isPullToZoomEnabled() {
		return zoomEnabled;
	}

	@Override
	public boolean isParallax() {
		return parallax;
	}

	@Override
	public boolean isZooming() {
		// With no zoom view there is never a zoom in progress.
		return false;
	}

	/**
	 * No XML attributes are declared for this view; everything is set from code.
	 */
	@Override
	public void handleStyledAttributes(TypedArray a) {
	}
}
