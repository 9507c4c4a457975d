package com.quavanor.assistant.delegate;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Tells whether a vertical drag over a list belongs to the list: it does while the list is scrolled
 * away from its top, since it can still scroll up.
 */
public class AbsListViewDelegate implements ViewDelegate {

	/**
	 * true when the list inside the pull-to-refresh view is not at its top; false when it is (or
	 * when there is no list yet), so a pull down may move what sits above it.
	 */
	public boolean isViewBeingDragged(MotionEvent event, PullToRefreshListView view) {
		if (view == null) {
			return false;
		}
		// Ready for a pull means the list is at its top, so the list keeps the drag only when it
		// is not.
		return !isReadyForPull(view.getRefreshableView(), event.getX(), event.getY());
	}

	/**
	 * true when the list shows its first row from the very top (or has no rows).
	 */
	@Override
	public boolean isReadyForPull(View view, float x, float y) {
		// Throws ClassCastException when the view is not an AbsListView.
		AbsListView listView = (AbsListView) view;
		if (listView.getChildCount() == 0) {
			return true;
		}
		if (listView.getFirstVisiblePosition() > 0) {
			return false;
		}
		// A first row whose top is 5px above the padding edge means the list is scrolled 5px, so
		// it is not ready.
		return listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}
}
