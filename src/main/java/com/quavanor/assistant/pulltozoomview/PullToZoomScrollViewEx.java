package com.quavanor.assistant.pulltozoomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉放大: a scroll view with a header above its content. The header holds a zoom view (the
 * picture) and a header view on top of it. Pulled down at the top of the scroll, the header grows
 * with the finger, so the zoom view stretches, and springs back on release. With parallax the
 * header moves at half the scroll speed. The settings are set from code; the view reads no XML
 * attributes.
 */
public class PullToZoomScrollViewEx extends LinearLayout implements IPullToZoom<ScrollView> {

	/** The header grows by the finger's travel divided by this. */
	private static final float FRICTION = 2.0f;
	private static final long RETURN_MS = 200;

	private final InternalScrollView rootView;
	private final LinearLayout rootContainer;
	private final FrameLayout headerContainer;
	private View zoomView;
	private View headerView;
	private View contentView;

	private boolean zoomEnabled = true;
	private boolean parallax = true;
	private boolean hideHeader = false;
	private boolean zooming = false;

	private final int touchSlop;
	private boolean beingDragged;
	private float initialY, initialX;
	/** Header height before the pull; -1 while no pull is under way. */
	private int headerHeight = -1;
	/** The header's layout height to restore after a pull (may be WRAP_CONTENT). */
	private int headerLayoutHeight;
	private final Interpolator interpolator = new DecelerateInterpolator();

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		rootView = new InternalScrollView(context);
		rootContainer = new LinearLayout(context);
		rootContainer.setOrientation(VERTICAL);
		headerContainer = new FrameLayout(context);
		rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.addView(rootContainer, new ScrollView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		updateHeader();
	}

	@Override
	public ScrollView getPullRootView() {
		return rootView;
	}

	@Override
	public View getZoomView() {
		return zoomView;
	}

	@Override
	public View getHeaderView() {
		return headerView;
	}

	/**
	 * Sets the picture that stretches when the header is pulled.
	 */
	public void setZoomView(View view) {
		if (zoomView != null) {
			headerContainer.removeView(zoomView);
		}
		zoomView = view;
		if (view != null) {
			headerContainer.addView(view, 0, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		updateHeader();
	}

	/**
	 * Sets the view shown over the zoom view; it gives the header its resting height.
	 */
	public void setHeaderView(View view) {
		if (headerView != null) {
			headerContainer.removeView(headerView);
		}
		headerView = view;
		if (view != null) {
			headerContainer.addView(view);
		}
		updateHeader();
	}

	/**
	 * Sets the content shown below the header.
	 */
	public void setScrollContentView(View view) {
		if (contentView != null) {
			rootContainer.removeView(contentView);
		}
		contentView = view;
		if (view != null) {
			rootContainer.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setHideHeader(boolean hideHeader) {
		this.hideHeader = hideHeader;
		updateHeader();
	}

	public void setParallax(boolean parallax) {
		this.parallax = parallax;
		if (!parallax) {
			headerContainer.scrollTo(0, 0);
		}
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
		return zooming;
	}

	/**
	 * No XML attributes are declared for this view; everything is set from code.
	 */
	@Override
	public void handleStyledAttributes(TypedArray a) {
	}

	private void updateHeader() {
		boolean empty = zoomView == null && headerView == null;
		headerContainer.setVisibility(hideHeader || empty ? View.GONE : View.VISIBLE);
	}

	private boolean canZoom() {
		return zoomEnabled && !hideHeader && zoomView != null
				&& headerContainer.getVisibility() == View.VISIBLE && rootView.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - initialY;
			float dx = Math.abs(ev.getX() - initialX);
			if (!beingDragged && dy > touchSlop && dy > dx && canZoom()) {
				beingDragged = true;
				initialY = ev.getY();
				startPull();
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!beingDragged) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			float pull = (ev.getY() - initialY) / FRICTION;
			setHeaderHeight(headerHeight + (int) Math.max(0, pull));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			springBack();
			return true;
		}
		return true;
	}

	private void startPull() {
		removeCallbacks(springBack);
		if (headerHeight < 0) {
			headerHeight = headerContainer.getHeight();
			headerLayoutHeight = headerContainer.getLayoutParams().height;
		}
		zooming = true;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = height;
		headerContainer.setLayoutParams(lp);
	}

	private long springStart;
	private int springFrom;

	/** Shrinks the header back to its resting height after a pull. */
	private final Runnable springBack = new Runnable() {
		@Override
		public void run() {
			float t = Math.min(1f, (SystemClock.uptimeMillis() - springStart) / (float) RETURN_MS);
			float f = interpolator.getInterpolation(t);
			if (t >= 1f) {
				ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
				lp.height = headerLayoutHeight;
				headerContainer.setLayoutParams(lp);
				headerHeight = -1;
				zooming = false;
				return;
			}
			setHeaderHeight((int) (springFrom - (springFrom - headerHeight) * f));
			ViewCompat.postOnAnimation(PullToZoomScrollViewEx.this, this);
		}
	};

	private void springBack() {
		if (headerHeight < 0) {
			return;
		}
		springStart = SystemClock.uptimeMillis();
		int height = headerContainer.getLayoutParams().height;
		springFrom = height > 0 ? height : headerContainer.getHeight();
		ViewCompat.postOnAnimation(this, springBack);
	}

	/**
	 * The scroll view that moves the header at half speed while parallax is on.
	 */
	private class InternalScrollView extends ScrollView {

		InternalScrollView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (parallax && !hideHeader && headerContainer.getVisibility() == View.VISIBLE) {
				headerContainer.scrollTo(0, -t / 2);
			}
		}
	}
}
