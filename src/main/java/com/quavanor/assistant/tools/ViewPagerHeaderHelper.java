package com.quavanor.assistant.tools;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Decides when a vertical drag over a header and the pager below it moves the header rather than
 * the current page's list, and reports that move to a listener. The layout holding both hands it
 * its intercept and touch events.
 * <p>
 * The drag is taken once it passes the touch slop and is more vertical than horizontal: upwards
 * while the header is expanded (it folds), downwards while the header is folded and the current
 * list is at its top (it expands), and either way when it starts on the expanded header itself.
 */
public class ViewPagerHeaderHelper {

	/**
	 * Receives the header drags.
	 */
	public interface OnViewPagerTouchListener {
		/**
		 * true when the current page's content takes this drag itself (its list can still scroll
		 * up).
		 */
		boolean isViewBeingDragged(MotionEvent event);

		/**
		 * The header drag starts at this y.
		 */
		void onMoveStarted(float eventY);

		/**
		 * The pointer is at eventY, yDx from the last report (positive downwards).
		 */
		void onMove(float eventY, float yDx);

		/**
		 * The pointer is lifted; isFling when it left faster than a fling, at flingVelocityY pixels
		 * per second (positive downwards).
		 */
		void onMoveEnded(boolean isFling, float flingVelocityY);
	}

	private final OnViewPagerTouchListener mListener;
	private final int mTouchSlop;
	private final int mMinimumFlingVelocity;
	private final int mMaximumFlingVelocity;

	private VelocityTracker mVelocityTracker;
	/**
	 * Starts expanded; the host calls setHeaderExpand whenever the header settles.
	 */
	private boolean mHeaderExpand = true;
	private boolean mIsBeingMoved;
	private boolean mDownOnHeader;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private float mLastMotionY;

	public ViewPagerHeaderHelper(Context context, OnViewPagerTouchListener listener) {
		mListener = listener;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Call from the layout's onInterceptTouchEvent. headerHeight is the height of the expanded
	 * header measured from the layout's top. Returns true once the drag belongs to the header.
	 */
	public boolean onLayoutInterceptTouchEvent(MotionEvent event, int headerHeight) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(event);
			// Counts as on the header only while it is expanded and the touch is above its bottom
			// edge.
			mDownOnHeader = mHeaderExpand && event.getY() < headerHeight;
			// The down is never taken, so the children still receive the touch.
			return false;
		case MotionEvent.ACTION_MOVE:
			// Once the header has the drag, every later move stays with it.
			if (mIsBeingMoved) {
				return true;
			}
			// Tracked from the down, so the fling speed covers the whole drag.
			trackVelocity(event);
			return startMoveIfHeaderDrag(event);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			reset();
			return false;
		default:
			// Other actions, such as a second pointer, are taken only while the header is moving.
			return mIsBeingMoved;
		}
	}

	/**
	 * Call from the layout's onTouchEvent: moves the header while the drag is its own.
	 */
	public boolean onLayoutTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No child took the touch: the drag may still become the header's.
			onDown(event);
			mDownOnHeader = mHeaderExpand;
			return true;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(event);
			if (!mIsBeingMoved) {
				startMoveIfHeaderDrag(event);
				return true;
			}
			float y = event.getY();
			// Counted from the last report: a move from 400 to 380 gives -20, upwards.
			float yDx = y - mLastMotionY;
			mLastMotionY = y;
			mListener.onMove(y, yDx);
			return true;
		case MotionEvent.ACTION_UP:
			trackVelocity(event);
			if (mIsBeingMoved) {
				mLastMotionY = event.getY();
				// 1000 gives pixels per second, capped at the maximum fling speed.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				float velocityY = mVelocityTracker.getYVelocity();
				// A fling only above the minimum fling speed; the sign of the velocity is kept.
				mListener.onMoveEnded(Math.abs(velocityY) > mMinimumFlingVelocity, velocityY);
			}
			reset();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingMoved) {
				// A cancelled drag never counts as a fling.
				mListener.onMoveEnded(false, 0);
			}
			reset();
			return true;
		default:
			return true;
		}
	}

	public float getInitialMotionY() {
		return mInitialMotionY;
	}

	public float getLastMotionY() {
		return mLastMotionY;
	}

	/**
	 * Tells the helper whether the header now rests expanded (true) or folded (false).
	 */
	public void setHeaderExpand(boolean headerExpand) {
		mHeaderExpand = headerExpand;
	}

	private void onDown(MotionEvent event) {
		// Drops a tracker left over from a gesture that never ended.
		reset();
		mInitialMotionX = event.getX();
		mInitialMotionY = event.getY();
		mLastMotionY = mInitialMotionY;
		trackVelocity(event);
	}

	private boolean startMoveIfHeaderDrag(MotionEvent event) {
		float dy = event.getY() - mInitialMotionY;
		float dx = event.getX() - mInitialMotionX;
		// With a slop of 16, dy -20 and dx 10 passes, while dy -20 and dx 25 does not; a move
		// equal to the slop is not enough.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		boolean headerDrag;
		if (mHeaderExpand) {
			// Expanded: an upward drag always folds the header; a downward one counts only when it
			// began on the header.
			headerDrag = dy < 0 || mDownOnHeader;
		} else {
			// Folded: only a downward drag, and only while the current list is at its top.
			headerDrag = dy > 0 && !mListener.isViewBeingDragged(event);
		}
		if (headerDrag) {
			mIsBeingMoved = true;
			// The header's first onMove counts from here, not from the down, so the slop distance
			// is not applied to it.
			mLastMotionY = event.getY();
			mListener.onMoveStarted(mLastMotionY);
		}
		return headerDrag;
	}

	private void trackVelocity(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void reset() {
		mIsBeingMoved = false;
		if (mVelocityTracker != null) {
			// A recycled tracker must not be used again; the next gesture obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
