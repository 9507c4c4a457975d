/*
 * Renders a horizontally scrolling row of tab labels built from a list of NewsClassify titles and
 * tracks which tab is selected. set_view stores the width, sizing mode, items and click listener
 * and rebuilds the row. selectTab scrolls the row so the chosen tab is in view and flags it as
 * selected. The row's TextViews are also kept in a list so settv can append counts to their
 * titles.
 */
package com.quavanor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.NewsClassify;
import com.quavanor.assistant.R;
import com.quavanor.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动导航
 */
public class ColumnHorizontalScrollView extends LinearLayout {
	private Context context;
	private int mScreenWidth;
	/**
	 * A sizing mode rather than a width: 2 splits mScreenWidth evenly, 3 sizes each tab to its
	 * text, and any other value uses the margin-based split.
	 */
	private int mItemWidth;
	private LinearLayout mRadioGroup_content;
	private HorizontalScrollView mColumnHorizontalScrollView;
	private List<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
	private OnClickListener pageClick;
	private int columnSelectIndex = 0;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnhorizontalscrollview, this);
		mColumnHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mc);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
	}

	/**
	 * color is a color resource id resolved with getColor; 0 selects R.color.c_1bb4fa.
	 */
	public void setbg(int color) {
		if (color == 0) {
			color = R.color.c_1bb4fa;
		}
		mColumnHorizontalScrollView.setBackgroundColor(getResources().getColor(color));
	}

	/** 当栏目项发生变化时候调用 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		// Cleared together with the child views so settv's indexes stay aligned with the current
		// tabs.
		textViews.clear();
		int count = newsClassify.size();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params;
			// With a 1080 px width and 4 tabs, each tab is 270 px wide.
			if (mItemWidth == 2) {
				params = new LinearLayout.LayoutParams(mScreenWidth / count, LayoutParams.FILL_PARENT);
			} else if (mItemWidth == 3) {
				// In this mode only the first and last tabs get 5 dp outer margins, and each label
				// gets 20 dp side padding below.
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			} else {
				// Assuming 10 dp is 30 px, 4 tabs on a 1080 px screen are (1080 - 30 - 120) / 4 =
				// 232 px, each plus 5 dp margins on both sides.
				params = new LinearLayout.LayoutParams((int) (App.sWidth - ToolUtils.dip2px(getContext(), 10)
						- ToolUtils.dip2px(getContext(), 10) * count) / count, LayoutParams.FILL_PARENT);
			}
			params.topMargin = ToolUtils.dip2px(getContext(), 7);
			params.bottomMargin = ToolUtils.dip2px(getContext(), 7);
			if (2 == mItemWidth || mItemWidth == 3) {
				if (mItemWidth == 3) {
					if (i == 0) {
						params.leftMargin = ToolUtils.dip2px(getContext(), 5);
					}
					if (i == count - 1) {
						params.rightMargin = ToolUtils.dip2px(getContext(), 5);
					}
				}
			} else {
				params.leftMargin = ToolUtils.dip2px(getContext(), 5);
				params.rightMargin = ToolUtils.dip2px(getContext(), 5);
			}
			TextView textView = new TextView(getContext());
			textView.setBackgroundResource(R.drawable.radio_buttong_bg);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine();
			if (3 == mItemWidth) {
				textView.setPadding(ToolUtils.dip2px(getContext(), 20), 0, ToolUtils.dip2px(getContext(), 20), 0);
			}
			// 设置Id Tag Text大小 颜色
			textView.setId(i);
			textView.setTag(i + "");
			textView.setText(newsClassify.get(i).getTitle());
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(15);
			if (columnSelectIndex == i) {
				textView.setSelected(true);
			}
			textView.setOnClickListener(pageClick);
			textView.setLayoutParams(params);
			textViews.add(textView);
			mRadioGroup_content.addView(textView, i);
		}
		postInvalidate();
	}

	/** 选择的Column里面的Tab */
	public void selectTab(int tab_postion) {
		// tab_postion must be an existing child index, so set_view must have built the row first;
		// the sign of leftright gives the direction of the move.
		int leftright = columnSelectIndex - tab_postion;
		columnSelectIndex = tab_postion;
		View checkView = mRadioGroup_content.getChildAt(tab_postion);
		int left = checkView.getLeft();
		int right = checkView.getRight();
		int scrollPos = mColumnHorizontalScrollView.getScrollX();
		// Moving right scrolls only when the tab's right edge is past the visible width; moving
		// left scrolls only when its left edge is before the scroll position.
		if (leftright < 0) {
			if (mScreenWidth + scrollPos < right) {
				// With a 1080 px width, no scroll and a tab ending at 1200 px, the row scrolls to
				// 1200 - 1080 + 10 dp, leaving the tab 10 dp clear of the edge.
				mColumnHorizontalScrollView.smoothScrollTo(right - mScreenWidth + ToolUtils.dip2px(getContext(), 10), 0);
			}
		} else if (leftright > 0) {
			if (left - scrollPos < 0) {
				mColumnHorizontalScrollView.smoothScrollTo(left - ToolUtils.dip2px(getContext(), 10), 0);
			}
		}
		// Exactly one child ends up selected; the label background is not changed here.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			checkView = mRadioGroup_content.getChildAt(j);
			final boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * The list is kept by reference and read again by settv.
	 */
	public void set_view(int mScreenWidth, int mItemWidth, List<NewsClassify> newsClassify, OnClickListener pageClick) {
		this.mScreenWidth = mScreenWidth;
		this.mItemWidth = mItemWidth;
		this.newsClassify = newsClassify;
		this.pageClick = pageClick;
		initTabColumn();
	}
	
	List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Each count is appended to the matching title, so counts needs at least as many values as
	 * there are tabs.
	 */
	public void settv(int... counts) {
		for (int i = 0; i < textViews.size(); i++) {
			textViews.get(i).setText(newsClassify.get(i).getTitle() + "(" + counts[i] + ")");
		}

	}
}
