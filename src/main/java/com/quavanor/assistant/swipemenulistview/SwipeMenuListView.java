/*
 * Wraps each row of the caller's adapter in a MenuRow that slides its content left over a strip of
 * buttons, and follows one gesture at a time through touchState. onInterceptTouchEvent records the
 * down point and settles the cases that involve an already open row. On moves, checkSwipe either
 * turns the gesture into a sideways drag or lets the list scroll. onTouchEvent then moves
 * touchRow's offset and, on lift, animates it open or shut, with openRow naming the row left open.
 * MenuAdapter builds the MenuRows and closes any that are recycled for another position.
 */
package com.quavanor.assistant.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under the finger to uncover a menu of buttons, made for each
 * row by the SwipeMenuCreator. A row opens when dragged past half its menu width and closes
 * otherwise; a touch anywhere else closes an open row. A tap on a menu button calls the
 * OnMenuItemClickListener with the row's adapter position, the row's menu and the button's index,
 * and closes the row.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * position is the adapter position stored by getView through setPosition; index is the
	 * button's place in the row's SwipeMenu item list, counted from 0.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * No decision yet: set on every down and again after each lift.
	 */
	private static final int TOUCH_NONE = 0;
	/** The finger drags a row sideways. */
	private static final int TOUCH_SWIPE = 1;
	/** The finger moved vertically first: the list scrolls. */
	private static final int TOUCH_SCROLL = 2;
	/** The finger came down on the content of the open row: a tap closes it, a drag moves it. */
	private static final int TOUCH_ON_OPEN = 3;
	/** The gesture only closed another row and goes nowhere else. */
	private static final int TOUCH_SWALLOW = 4;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;
	private int touchState = TOUCH_NONE;
	/**
	 * downX is moved to the finger's x when a swipe begins, so the drag counts from there and not
	 * from the down point.
	 */
	private float downX, downY;
	/**
	 * The touched row's offset at down, so a drag on an open row continues from its open position:
	 * with startOffset 200, a finger that moves 50 pixels right gives offset 150.
	 */
	private int startOffset;
	/**
	 * The row under the down point, or null when the touch misses every MenuRow.
	 */
	private MenuRow touchRow;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openRow = null;
		// Every row the list shows is then a MenuRow; openRow is cleared first because the old
		// adapter's rows leave the list.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private MenuRow rowAt(float x, float y) {
		// pointToPosition gives an adapter position; subtracting the first visible position turns
		// it into a child index.
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchState = TOUCH_NONE;
			touchRow = rowAt(downX, downY);
			// A touch on any other row, or on no row, only closes the open row: the whole gesture
			// is swallowed, so it neither scrolls nor clicks.
			if (openRow != null) {
				if (touchRow != openRow) {
					openRow.smoothTo(0);
					openRow = null;
					touchState = TOUCH_SWALLOW;
					return true;
				}
				// True when the finger lands on the visible part of the content, left of the
				// uncovered buttons: with width 720 and offset 200, x below 520 hits the content,
				// while x from 520 on reaches the buttons so they get their click.
				if (downX < openRow.getWidth() - openRow.getOffset()) {
					startOffset = openRow.getOffset();
					touchState = TOUCH_ON_OPEN;
					return true;
				}
			}
			startOffset = touchRow == null ? 0 : touchRow.getOffset();
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkSwipe(ev)) {
				return true;
			}
			break;
		}
		// Leaves vertical scrolls and taps to the ListView.
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Decides from the finger's travel whether the gesture drags a row sideways; true once it
	 * does.
	 */
	private boolean checkSwipe(MotionEvent ev) {
		if (touchState == TOUCH_SWIPE) {
			return true;
		}
		// TOUCH_SCROLL and TOUCH_SWALLOW never turn into a swipe.
		if (touchState != TOUCH_NONE && touchState != TOUCH_ON_OPEN) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// The drag must pass the slop and be more sideways than vertical; a row with no buttons
		// has menu width 0 and never swipes.
		if (touchRow != null && touchRow.getMenuWidth() > 0 && dx > touchSlop && dx > dy) {
			touchState = TOUCH_SWIPE;
			downX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				// Keeps a parent such as a pager from taking over the sideways drag.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// Clears the list's own press and scroll tracking for this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		// Only from TOUCH_NONE: a vertical move past the slop fixes the gesture as a scroll until
		// the lift.
		if (touchState == TOUCH_NONE && dy > touchSlop) {
			touchState = TOUCH_SCROLL;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		// Every event up to the lift is consumed, so the gesture that closed a row goes nowhere
		// else.
		if (touchState == TOUCH_SWALLOW) {
			if (end) {
				touchState = TOUCH_NONE;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			checkSwipe(ev);
			if (touchState == TOUCH_SWIPE) {
				// Moving left grows the offset, clamped to 0..menuWidth: startOffset 0, downX 300,
				// x 220 gives 80; with a 200 pixel menu, x 50 would give 250, clamped to 200.
				int offset = startOffset + (int) (downX - ev.getX());
				touchRow.setOffset(Math.max(0, Math.min(touchRow.getMenuWidth(), offset)));
				return true;
			}
		} else if (end) {
			if (touchState == TOUCH_SWIPE) {
				touchState = TOUCH_NONE;
				// Past half the menu the row opens, otherwise it closes: with a 200 pixel menu,
				// 101 opens and 100 closes.
				if (touchRow.getOffset() > touchRow.getMenuWidth() / 2) {
					if (openRow != null && openRow != touchRow) {
						openRow.smoothTo(0);
					}
					touchRow.smoothTo(touchRow.getMenuWidth());
					openRow = touchRow;
				} else {
					touchRow.smoothTo(0);
					if (openRow == touchRow) {
						openRow = null;
					}
				}
				return true;
			}
			// The finger came down on the open row's content and never became a swipe: the tap
			// closes the row.
			if (touchState == TOUCH_ON_OPEN) {
				touchState = TOUCH_NONE;
				if (openRow != null) {
					openRow.smoothTo(0);
					openRow = null;
				}
				return true;
			}
			// Other states pass the lift on to the ListView, so its clicks and scrolls finish.
			touchState = TOUCH_NONE;
		}
		// Moves on the open row's content are consumed, so the list neither scrolls nor presses a
		// row.
		if (touchState == TOUCH_ON_OPEN) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onMenuButtonClick(MenuRow row, int index) {
		row.smoothTo(0);
		if (openRow == row) {
			openRow = null;
		}
		if (onMenuItemClickListener != null) {
			onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
		}
	}

	/**
	 * One list row: the adapter's own row view with the menu buttons to its right. The offset is
	 * how far the content is slid left, from 0 (closed) to the menu width (open).
	 */
	private class MenuRow extends ViewGroup implements Runnable {
		private View content;
		private final LinearLayout menuView;
		private final SwipeMenu menu;
		private final Scroller scroller;
		/**
		 * The sum of the items' widths: two 180 pixel items give 360.
		 */
		private int menuWidth;
		private int offset;
		/**
		 * The adapter position this row was last bound to.
		 */
		private int position;

		MenuRow(View content, SwipeMenu menu) {
			super(menu.getContext());
			this.menu = menu;
			scroller = new Scroller(getContext());
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final SwipeMenuItem item = items.get(i);
				final int index = i;
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuButtonClick(MenuRow.this, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			addView(menuView);
			setContent(content);
		}

		View getContent() {
			return content;
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			// A view has only one parent, so content still held by another one is detached first.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// Index 0 puts the content before the menu view.
			addView(view, 0);
		}

		SwipeMenu getMenu() {
			return menu;
		}

		int getMenuWidth() {
			return menuWidth;
		}

		int getOffset() {
			return offset;
		}

		int getPosition() {
			return position;
		}

		void setPosition(int position) {
			this.position = position;
		}

		void setOffset(int offset) {
			this.offset = offset;
			// Lays the children out directly, without a new layout pass, so each animation frame
			// only moves them.
			placeChildren();
		}

		/** Closes at once, with no animation. */
		void closeNow() {
			scroller.abortAnimation();
			// The pending frame is dropped too, so an earlier animation cannot keep moving a
			// recycled row.
			removeCallbacks(this);
			setOffset(0);
		}

		/** Slides to the given offset. */
		void smoothTo(int target) {
			scroller.abortAnimation();
			// Runs from the current offset to target over 250 ms; run then posts itself once per
			// frame.
			scroller.startScroll(offset, 0, target - offset, 0, 250);
			removeCallbacks(this);
			ViewCompat.postOnAnimation(this, this);
		}

		@Override
		public void run() {
			// computeScrollOffset turns false once the scroll ends, which stops the frame loop.
			if (scroller.computeScrollOffset()) {
				setOffset(scroller.getCurrX());
				ViewCompat.postOnAnimation(this, this);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			// A fixed positive height in the content's layout params is used exactly; otherwise
			// the content picks its own height.
			int contentHeightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					contentHeightSpec);
			int height = content.getMeasuredHeight();
			// The menu gets exactly its summed width and the content's height, so the buttons fill
			// the row's height.
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// The content shifts left by offset and the menu starts where it ends: width 720,
			// offset 200 puts the content at -200..520 and the menu from 520.
			content.layout(-offset, 0, width - offset, height);
			menuView.layout(width - offset, 0, width - offset + menuWidth, height);
		}
	}

	/**
	 * Hands out the wrapped adapter's rows inside MenuRows, reusing a recycled MenuRow's content
	 * as the convertView.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			// The recycled row's content is handed to the wrapped adapter as its convertView; the
			// row keeps the menu it was built with, since menuCreator runs only for new rows.
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				row.setContent(adapter.getView(position, row.getContent(), parent));
				// A row reused for another item starts closed; a refresh of the same item
				// keeps an open menu open.
				if (row.getPosition() != position) {
					row.closeNow();
					if (openRow == row) {
						openRow = null;
					}
				}
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				// With no creator the menu stays empty, its width is 0 and the row never swipes.
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new MenuRow(adapter.getView(position, null, parent), menu);
			}
			row.setPosition(position);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its data change notices reach the list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types come from the wrapped adapter, so a recycled MenuRow holds content of the
			// type asked for.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
