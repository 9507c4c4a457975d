/*
 * Builds the same scrolling tab row as ColumnHorizontalScrollView, but with fixed-width tabs on a
 * light background and selection shown by background and text color. set_view stores the inputs
 * and rebuilds the row, and selectTab scrolls the chosen tab into view and restyles every tab. The
 * selected index is remembered, so a rebuild keeps the last selection.
 */
package com.quavanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.assistant.NewsClassify;
import com.quavanor.assistant.R;
import com.quavanor.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动导航
 */
public class ColumnHorizontalScrollView2 extends LinearLayout {
	private Context context;
	private int mScreenWidth;
	private int mItemWidth;
	private LinearLayout mRadioGroup_content;
	private HorizontalScrollView mColumnHorizontalScrollView;
	private List<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
	private OnClickListener pageClick;
	private int columnSelectIndex = 0;
	List<TextView> textViews = new ArrayList<TextView>();

	public ColumnHorizontalScrollView2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ColumnHorizontalScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnhorizontalscrollview, this);
		mColumnHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mc);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		// The content row fills its scroll container and is centered, so a short row of tabs sits
		// in the middle.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		mRadioGroup_content.setLayoutParams(lp);
		// Unlike the first variant, the background here is fixed at construction.
		mColumnHorizontalScrollView.setBackgroundColor(getResources().getColor(R.color.c_f2f2f2));
	}

	/** 当栏目项发生变化时候调用 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = newsClassify.size();
		for (int i = 0; i < count; i++) {
			// mItemWidth is a pixel width used for every tab, not a sizing mode.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LayoutParams.FILL_PARENT);
			params.topMargin = ToolUtils.dip2px(getContext(), 7);
			params.bottomMargin = ToolUtils.dip2px(getContext(), 7);
			TextView textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine();
			// 设置Id Tag Text大小 颜色
			textView.setId(i);
			textView.setTag(i + "");
			textView.setText(newsClassify.get(i).getTitle());
			textView.setTextSize(15);
			// The selected tab gets the bg_button_lan background and c_00a1ea text; every other
			// tab loses its background and uses c_666666 text.
			if (columnSelectIndex == i) {
				textView.setSelected(true);
				textView.setBackgroundResource(R.drawable.bg_button_lan);
				textView.setTextColor(getResources().getColor(R.color.c_00a1ea));
			} else {
				textView.setSelected(false);
				textView.setBackgroundDrawable(null);
				textView.setTextColor(getResources().getColor(R.color.c_666666));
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
		// tab_postion must be an existing child index, so set_view must run first; leftright's
		// sign gives the direction of movement.
		int leftright = columnSelectIndex - tab_postion;
		columnSelectIndex = tab_postion;
		View checkView = mRadioGroup_content.getChildAt(tab_postion);
		int left = checkView.getLeft();
		int right = checkView.getRight();
		int scrollPos = mColumnHorizontalScrollView.getScrollX();
		if (leftright < 0) {
			// Scrolls only when the tab's right edge lies beyond the visible width, leaving a 10
			// dp gap past it.
			if (mScreenWidth + scrollPos < right) {
				mColumnHorizontalScrollView.smoothScrollTo(right - mScreenWidth + ToolUtils.dip2px(getContext(), 10), 0);
			}
		} else if (leftright > 0) {
			if (left - scrollPos < 0) {
				mColumnHorizontalScrollView.smoothScrollTo(left - ToolUtils.dip2px(getContext(), 10), 0);
			}
		}
		// Every child is cast to TextView, which holds because initTabColumn adds only TextViews
		// to the row.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			TextView textView = (TextView) mRadioGroup_content.getChildAt(j);
			final boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				textView.setBackgroundResource(R.drawable.bg_button_lan);
				textView.setTextColor(getResources().getColor(R.color.c_00a1ea));
			} else {
				ischeck = false;
				textView.setBackgroundDrawable(null);
				textView.setTextColor(getResources().getColor(R.color.c_666666));
			}
			textView.setSelected(ischeck);
		}
	}

	/**
	 * Calling this again rebuilds all tabs from the new list, keeping the last selected index.
	 */
	public void set_view(int mScreenWidth, int mItemWidth, List<NewsClassify> newsClassify, OnClickListener pageClick) {
		this.mScreenWidth = mScreenWidth;
		this.mItemWidth = mItemWidth;
		this.newsClassify = newsClassify;
		this.pageClick = pageClick;
		initTabColumn();
	}

}
