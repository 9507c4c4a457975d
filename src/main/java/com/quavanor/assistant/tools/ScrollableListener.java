package com.quavanor.assistant.tools;

import android.view.MotionEvent;

/**
 * Interface to wrap up ScrollView, ListView, WebView, GridView, etc
 */
public interface ScrollableListener {
    /**
     * true when the touch event is dragging the wrapped scroll content.
     */
    public boolean isViewBeingDragged(MotionEvent event);
}
