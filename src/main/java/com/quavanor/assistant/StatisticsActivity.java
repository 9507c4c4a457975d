/*
 * Shows two StatisticsFragment pages, created with arguments "1" and "2", in a MyViewPager under a
 * two-column tab strip from the custom ActionBar. Tapping a tab moves the pager, and swiping moves
 * the tab highlight. The back button removes the screen through Tuichu.
 */
package com.quavanor.assistant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.StatisticsFragment;
import com.quavanor.util.Constants;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.quavanor.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends FragmentActivity{
	private MyViewPager vPager;
	private ColumnHorizontalScrollView horizontalScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2);
		init();
	}
	
	private void init() {
		Tuichu.getSingleton().addActivity(this);
		vPager = (MyViewPager) findViewById(R.id.vPager);
		// title must run before initFragment because it assigns horizontalScrollView, which
		// initFragment uses.
		title();
		initFragment();
	}

	private void title() {
		ActionBar actionBar = ((ActionBar) findViewById(R.id.actionbar));
		horizontalScrollView = actionBar.getTitleColumnHorizontalScrollView(0);
		actionBar.setLeftDrawable(R.drawable.back);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		}
	}

	private void initFragment() {
		// The cast applies to App.sWidth before the division, so the width is an integer half. A
		// tab's tag is parsed as its page index.
		horizontalScrollView.set_view((int)App.sWidth/2, 2, Constants.getStatistics(),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(v.getTag().toString());
				vPager.setCurrentItem(i);
				horizontalScrollView.selectTab(i);
			}
		});
		
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(StatisticsFragment.newInstance("1"));
		list.add(StatisticsFragment.newInstance("2"));
		
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(getSupportFragmentManager(),list);
		vPager.setAdapter(mAdapetr);
		vPager.setOnPageChangeListener(pageListener);
		// With only two pages, this limit keeps both fragments alive when they are off screen.
		vPager.setOffscreenPageLimit(2);
		
	}
	
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// Swiping has already selected this page, so the set has no visible effect; the tab
			// highlight update is what keeps the strip in step.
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
