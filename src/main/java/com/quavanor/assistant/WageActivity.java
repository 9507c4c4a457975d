/*
 * Hosts two pages, BonusVotesFragment and ExchangeRecordFragment, in a MyViewPager under a tab
 * strip taken from the ActionBar. A tap on a tab and a swipe of the pager each move both the pager
 * and the selected tab, so the two stay in step. The intent extra "type", 0 when absent, picks the
 * page shown first.
 */
package com.quavanor.assistant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.BonusVotesFragment;
import com.quavanor.assistant.fragment.ExchangeRecordFragment;
import com.quavanor.util.Constants;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.quavanor.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WageActivity extends FragmentActivity {
	private ColumnHorizontalScrollView horizontalScrollView;
	private ActionBar actionBar;
	private MyViewPager vPager;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		vPager = (MyViewPager) findViewById(R.id.vPager);
		type = getIntent().getIntExtra("type", 0);
		title();
	}

	private void title() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		// horizontalScrollView must be set before initFragment uses it, which is why title calls
		// initFragment only after this line.
		horizontalScrollView = actionBar.getTitleColumnHorizontalScrollView(0);
		actionBar.setLeftDrawable(R.drawable.back);
		initFragment();
	}

	private void initFragment() {
		// Two tabs, each half the screen width; for example App.sWidth 1080 gives 540. Each tab's
		// tag is parsed as its page index.
		horizontalScrollView.set_view((int) App.sWidth / 2, 2, Constants.getGongzi(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(v.getTag().toString());
				vPager.setCurrentItem(pos);
				horizontalScrollView.selectTab(pos);
			}
		});
		List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(BonusVotesFragment.newInstance(""));
		mFragments.add(ExchangeRecordFragment.newInstance("2"));
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
				getSupportFragmentManager(), mFragments);
		vPager.setAdapter(mAdapetr);
		vPager.setOnPageChangeListener(pageListener);
		// A limit of 2 keeps both fragments alive while the user switches tabs.
		vPager.setOffscreenPageLimit(2);
		// type is applied only after the adapter is attached, so the pager opens on that page.
		vPager.setCurrentItem(type);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(WageActivity.this);
			break;
		default:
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
	
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// Selecting the page that is already current does not change it; the line that does
			// the work is the tab highlight that follows.
			vPager.setCurrentItem(arg0);
			horizontalScrollView.selectTab(arg0);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
}
