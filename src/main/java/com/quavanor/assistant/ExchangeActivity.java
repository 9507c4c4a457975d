/*
 * Shows an exchange page and an exchange-record page in a pager, with the tab strip taken from the
 * action bar. The starting page comes from the launching intent's "type" extra, or 0 when it is
 * absent. Moving to page 1, whether by tab tap or by swipe, hides the soft keyboard.
 */
package com.quavanor.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.ExchangeFragment;
import com.quavanor.assistant.fragment.ExchangeRecordFragment;
import com.quavanor.util.Constants;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.quavanor.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends FragmentActivity {

	/**
	 * Page index to open first, read from the intent in init and applied at the end of
	 * initFragment.
	 */
	private int type;

	private MyViewPager vPager;
	
	private ColumnHorizontalScrollView horizontalScrollView;
	
	/**
	 * Used only to hide the keyboard when page 1 is shown.
	 */
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2);
		init();
	}

	private void init() {
		type = getIntent().getIntExtra("type", 0);
		Tuichu.getSingleton().addActivity(this);
		vPager = (MyViewPager) findViewById(R.id.vPager);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// title() must run before initFragment(), since it assigns horizontalScrollView, which
		// initFragment dereferences immediately.
		title();
		initFragment();
	}

	private void initFragment() {
		horizontalScrollView.set_view((int) App.sWidth / 2, 2,
				Constants.getExchange(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tags carry the page index. getCurrentFocus() returns null when no view
						// holds focus, and the catch keeps that from crashing the tap.
						int index = Integer.parseInt(v.getTag().toString());
						vPager.setCurrentItem(index);
						horizontalScrollView.selectTab(index);
						if(index==1){
							try {
								manager.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(ExchangeFragment.newInstance("0"));
		list.add(ExchangeRecordFragment.newInstance("1"));
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
				getSupportFragmentManager(), list);
		vPager.setAdapter(mAdapetr);
		vPager.setOnPageChangeListener(pageListener);
		// With two pages, a limit of 2 keeps both fragments alive.
		vPager.setOffscreenPageLimit(2);
		// The starting page is selected only after the adapter is attached, so the pager has pages
		// to move to.
		vPager.setCurrentItem(type);
	}

	private void title() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setLeftDrawable(R.drawable.back);
		horizontalScrollView = actionBar
				.getTitleColumnHorizontalScrollView(0);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			vPager.setCurrentItem(position);
			horizontalScrollView.selectTab(position);
			
			// Same keyboard hiding as the tab listener, so a swipe onto page 1 behaves like
			// tapping its tab.
			if(position==1){
				try {
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
