/*
 * Passes a frame layout's touch interception and touch handling to one replaceable listener, and
 * falls back to the standard FrameLayout behavior while no listener is set. Whatever the listener
 * returns becomes the layout's own answer.
 */
package com.quavanor.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that hands its touch interception and touch handling to a listener (Tab1Activity,
 * which folds its header with the pager's drags).
 */
public class TouchCallbackLayout extends FrameLayout {

	public interface TouchEventListener {
		boolean onLayoutInterceptTouchEvent(MotionEvent event);

		boolean onLayoutTouchEvent(MotionEvent event);
	}

	private TouchEventListener touchEventListener;

	public TouchCallbackLayout(Context context) {
		super(context);
	}

	public TouchCallbackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEventListener(TouchEventListener listener) {
		touchEventListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a listener is set, the superclass is skipped entirely, so the listener alone
		// decides whether children keep the gesture.
		if (touchEventListener != null) {
			return touchEventListener.onLayoutInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same rule holds here: a set listener fully replaces FrameLayout's own touch
		// handling.
		if (touchEventListener != null) {
			return touchEventListener.onLayoutTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
