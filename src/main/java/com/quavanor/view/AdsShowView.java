/*
 * Shows a list of image URLs as an auto-advancing carousel, with a ViewPager filling the frame and
 * a dot indicator pinned to the bottom. setData resets the carousel: it cancels the timer, then
 * either hides everything for an empty list or installs a new adapter and indicator. With more
 * than one image the adapter reports an effectively endless page count and every position is
 * mapped back to a real index with modulo. The Handler reposts a runnable every 10 seconds to move
 * forward one page until stop is called.
 */
package com.quavanor.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavanor.util.Image_Utils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播控件
 */
public class AdsShowView extends FrameLayout {

	private ViewPager pager;
	private CircleNavigationBar bar;
	private View.OnClickListener pageClick;
	private List<String> dataList;
	private OnTouchListener onGalleryTouchListener;
	private ViewPagerListener viewListener;
	/**
	 * The handler and runnable form the auto-scroll timer; runnable stays null until a list with
	 * more than one item is set, which stop relies on.
	 */
	private Handler autoHandler = new Handler();
	private Runnable runnable;

	public AdsShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AdsShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdsShowView(Context context) {
		super(context);
		init();
	}

	/**
	 * The indicator is created here but only added to the frame in initPromote, once the item
	 * count fixes its size.
	 */
	private void init() {
		removeAllViews();
		pager = new ViewPager(getContext());
		// Keeps up to three pages on each side of the current one alive instead of rebuilding
		// them.
		pager.setOffscreenPageLimit(3);
		pager.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		bar = new CircleNavigationBar(getContext());
		addView(pager, layoutParams);
	}

	public void stop() {
		if (null != autoHandler && null != runnable) {
			autoHandler.removeCallbacks(runnable);
		}
	}

	/**
	 * stop runs first so a timer from earlier data cannot keep advancing the new pager.
	 */
	public void setData(List<String> dataList, OnClickListener pageClick) {
		stop();
		this.dataList = dataList;
		this.pageClick = pageClick;
		if (this.dataList == null) {
			this.dataList = new ArrayList<String>();
		}
		// A null list was already replaced by an empty one, so only the size test matters here; a
		// single item shows the pager but no indicator.
		if (null == this.dataList || this.dataList.size() <= 0) {
			pager.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
		} else {
			bar.setVisibility(this.dataList.size() > 1 ? View.VISIBLE : View.GONE);
			pager.setVisibility(View.VISIBLE);
			initPromote();
		}
	}

	private void initPromote() {
		pager.setAdapter(new AdsAdapter());
		// Removed before being added again, since repeated setData calls would otherwise add a
		// view that already has a parent, which addView rejects.
		removeView(bar);
		bar.setContentViewPager(dataList.size());
		// Each dot gets a slot three radii wide and the bar is one diameter tall; with 4 items and
		// radius 8 px the bar is 96 by 16 px.
		FrameLayout.LayoutParams params = new LayoutParams(dataList.size() * bar.getCircleRadius() * 3,
				bar.getCircleRadius() * 2);
		params.bottomMargin = (int) (5 * getResources().getDisplayMetrics().density);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		addView(bar, params);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int cur) {
				if (null != viewListener) {
					// Page positions grow without bound, so they are reduced to the real index:
					// with 3 images, page 7 maps to 7 % 3 = 1.
					viewListener.onPageSelected(cur % dataList.size());
				}
				bar.scrollToPosition(cur % dataList.size(), 5000);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		pager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != onGalleryTouchListener) {
					onGalleryTouchListener.onTouch(v, event);
				}
				// Returning false lets the pager still handle the event, so swiping keeps working
				// while the outside listener only observes.
				return false;
			}
		});
		// The timer starts only when there is more than one image, since a single page cannot
		// advance.
		if (dataList.size() > 1) {
			runnable = new Runnable() {
				@Override
				public void run() {
					AdsShowView.this.pager.setCurrentItem(pager.getCurrentItem() + 1, true);
					// The runnable reschedules itself, so one post keeps the carousel moving until
					// stop removes it.
					autoHandler.postDelayed(AdsShowView.this.runnable, 10000);
				}
			};
			autoHandler.postDelayed(runnable, 10000);
		}
	}

	public OnTouchListener getOnGalleryTouchListener() {
		return onGalleryTouchListener;
	}

	public void setOnGalleryTouchListener(OnTouchListener onGalleryTouchListener) {
		this.onGalleryTouchListener = onGalleryTouchListener;
	}

	public ViewPager getViewPager() {
		return pager;
	}

	private class AdsAdapter extends PagerAdapter {
		BitmapUtils bitmapUtils = Image_Utils.getSingleton(getContext());

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages let the user keep swiping forward; instantiateItem wraps
			// each position onto the list.
			return dataList.size() > 1 ? Integer.MAX_VALUE : dataList.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return v == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (null != object && object instanceof ImageView && null != container) {
				container.removeView((ImageView) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getContext());
			// The tag holds the real list index, so the shared click listener can read it from the
			// clicked view.
			imageView.setTag(position % dataList.size());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setContentDescription("");
			bitmapUtils.display(imageView, dataList.get(position % dataList.size()));
			imageView.setOnClickListener(pageClick);
			container.addView(imageView);
			return imageView;
		}
	}

	public void setOnViewPagerListener(ViewPagerListener l) {
		this.viewListener = l;
	}

	public static interface ViewPagerListener {
		public void onPageSelected(int selectItem);
	}
}
