/*
 * Contract for a pull-to-zoom view: it exposes the scrollable root view, the zoom and header
 * views, state flags, and the reading of styled XML attributes.
 */
package com.quavanor.assistant.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 下拉放大 接口
 */
public interface IPullToZoom<T extends View> {

	public T getPullRootView();

	public View getZoomView();

	public View getHeaderView();

	public boolean isHideHeader();

	public boolean isPullToZoomEnabled();

	public boolean isParallax();

	public boolean isZooming();

	public void handleStyledAttributes(TypedArray a);
}
