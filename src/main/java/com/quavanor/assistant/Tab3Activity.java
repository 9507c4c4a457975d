/*
 * Pairs a StarListFragment with argument "0" and a RewardFragment with argument "1" in a
 * MyViewPager under a two-column tab strip. Tab taps and page swipes each update the other. The
 * right action button opens SearchActivity2 without extras, so that screen starts in type 1 and
 * loads history for a logged-in user. onCreate calls init, title and initFragment in that order,
 * because initFragment needs the pager and the tab strip they assign.
 */
package com.quavanor.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.RewardFragment;
import com.quavanor.assistant.fragment.StarListFragment;
import com.quavanor.util.Constants;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.quavanor.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Tab3Activity extends FragmentActivity{
	private MyViewPager mViewPager;
	private ActionBar actionBar;
	private ColumnHorizontalScrollView horizontalScrollView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2);
		init();
		title();
		initFragment();
	}
	
	private void init() {
		Tuichu.getSingleton().addActivity(this);
		mViewPager = (MyViewPager) findViewById(R.id.vPager);
	}
	
	private void title() {
		actionBar = ((ActionBar) findViewById(R.id.actionbar));
		horizontalScrollView = actionBar.getTitleColumnHorizontalScrollView(0);
		actionBar.setRightDrawable(R.drawable.search_magnifier_left);
		actionBar.setLeftDrawable(R.drawable.back);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_rightf:
			// No "type" or "uid" extra is sent, so the search screen uses the typed-keyword mode.
			Intent intent2 = new Intent(this, SearchActivity2.class);
			startActivity(intent2);
			break;
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initFragment() {
		// The width argument is half of App.sWidth, using integer division after the cast. Each
		// tab's tag is read back as the page index it selects.
		horizontalScrollView.set_view((int)App.sWidth/2, 2, Constants.getdeveloper(),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(v.getTag().toString());
				mViewPager.setCurrentItem(i);
				horizontalScrollView.selectTab(i);
			}
		});
		
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(StarListFragment.newInstance("0"));
		list.add(RewardFragment.newInstance("1"));
		
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(getSupportFragmentManager(),list);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
		// Both pages stay in memory, so switching tabs does not rebuild either fragment.
		mViewPager.setOffscreenPageLimit(2);
		
	}
	
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// The page is already current after a swipe; the call that matters is selectTab, which
			// moves the strip's highlight to match.
			mViewPager.setCurrentItem(arg0);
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
