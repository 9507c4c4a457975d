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
		// Centers the tabs inside the scroll view, so a short row sits in the middle.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		mRadioGroup_content.setLayoutParams(lp);
		// The background is fixed here; this class has no setbg.
		mColumnHorizontalScrollView.setBackgroundColor(getResources().getColor(R.color.c_f2f2f2));
	}

	/** 当栏目项发生变化时候调用 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = newsClassify.size();
		for (int i = 0; i < count; i++) {
			// mItemWidth is a pixel width for each tab here, not a mode flag.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LayoutParams.FILL_PARENT);
			params.topMargin = ToolUtils.dip2px(getContext(), 7);
			params.bottomMargin = ToolUtils.dip2px(getContext(), 7);
			TextView localTextView = new TextView(getContext());
			localTextView.setGravity(Gravity.CENTER);
			localTextView.setSingleLine();
			// 设置Id Tag Text大小 颜色
			localTextView.setId(i);
			localTextView.setTag(i + "");
			localTextView.setText(newsClassify.get(i).getTitle());
			localTextView.setTextSize(15);
			// Both the selected and unselected styles are set in full, so a reused index never
			// keeps stale colors.
			if (columnSelectIndex == i) {
				localTextView.setSelected(true);
				localTextView.setBackgroundResource(R.drawable.bg_button_lan);
				localTextView.setTextColor(getResources().getColor(R.color.c_00a1ea));
			} else {
				localTextView.setSelected(false);
				localTextView.setBackgroundDrawable(null);
				localTextView.setTextColor(getResources().getColor(R.color.c_666666));
			}
			localTextView.setOnClickListener(pageClick);
			localTextView.setLayoutParams(params);
			textViews.add(localTextView);
			mRadioGroup_content.addView(localTextView, i);
		}
		postInvalidate();
	}

	/** 选择的Column里面的Tab */
	public void selectTab(int tab_postion) {
		// A negative value means the selection moved right, a positive one left.
		int leftright = columnSelectIndex - tab_postion;
		columnSelectIndex = tab_postion;
		View checkView = mRadioGroup_content.getChildAt(tab_postion);
		int mainghtPosition = checkView.getLeft();
		int right = checkView.getRight();
		int scrollPos = mColumnHorizontalScrollView.getScrollX();
		if (leftright < 0) {
			if (mScreenWidth + scrollPos < right) {
				mColumnHorizontalScrollView.smoothScrollTo(right - mScreenWidth + ToolUtils.dip2px(getContext(), 10), 0);
			}
		} else if (leftright > 0) {
			if (mainghtPosition - scrollPos < 0) {
				mColumnHorizontalScrollView.smoothScrollTo(mainghtPosition - ToolUtils.dip2px(getContext(), 10), 0);
			}
		}
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			// The cast assumes every child is a TextView, which initTabColumn guarantees.
			TextView localTextView = (TextView) mRadioGroup_content.getChildAt(j);
			final boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				localTextView.setBackgroundResource(R.drawable.bg_button_lan);
				localTextView.setTextColor(getResources().getColor(R.color.c_00a1ea));
			} else {
				ischeck = false;
				localTextView.setBackgroundDrawable(null);
				localTextView.setTextColor(getResources().getColor(R.color.c_666666));
			}
			localTextView.setSelected(ischeck);
		}
	}

	public void set_view(int mScreenWidth, int mItemWidth, List<NewsClassify> newsClassify, OnClickListener pageClick) {
		this.mScreenWidth = mScreenWidth;
		this.mItemWidth = mItemWidth;
		this.newsClassify = newsClassify;
		this.pageClick = pageClick;
		initTabColumn();
	}

}
