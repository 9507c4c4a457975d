package com.quavanor.assistant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.AttendanceFragment;
import com.quavanor.assistant.fragment.BasicSalaryFragment;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取工资: two tabs, the daily base salary tasks (BasicSalaryFragment) and the monthly attendance
 * sheet (AttendanceFragment). Started for result; the pages set RESULT_OK when a wage is claimed.
 * <p>
 * The "index" extra picks the starting tab, counted from 1: 1 opens the base salary tab (the
 * developer page's "拉票领奖", and the base salary tab's own vote task), 2 the attendance tab (the
 * developer page's "领取工资" and the star list's coin button). It comes as the String "1" from
 * BasicSalaryFragment and as an int from the other callers; anything else opens the first tab.
 */
public class CollarWagesActivity extends FragmentActivity {
	private ColumnHorizontalScrollView horizontalScrollView;
	private ViewPager vPager;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		vPager = (ViewPager) findViewById(R.id.vPager);
		// An int extra under "index" reads as null here, which falls to getIntExtra below.
		String s = getIntent().getStringExtra("index");
		if (s != null) {
			try {
				// " 2 " gives 2; text that is not a number gives 0, the first tab.
				index = Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				index = 0;
			}
		} else {
			// 0 when the extra is missing, which opens the first tab.
			index = getIntent().getIntExtra("index", 0);
		}
		title();
		initFragment();
	}

	private void title() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setLeftDrawable(R.drawable.back);
		horizontalScrollView = actionBar.getTitleColumnHorizontalScrollView(0);
	}

	private void initFragment() {
		List<NewsClassify> tabs = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle(getString(R.string.collar_tab_basic));
		tabs.add(classify);
		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle(getString(R.string.collar_tab_attendance));
		tabs.add(classify);
		// The cast applies before the division: an App.sWidth of 1080 gives 540.
		horizontalScrollView.set_view((int) App.sWidth / 2, 2, tabs, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag's text is read as the page index; text that is not a number throws here.
				int pos = Integer.parseInt(v.getTag().toString());
				vPager.setCurrentItem(pos);
				horizontalScrollView.selectTab(pos);
			}
		});
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(BasicSalaryFragment.newInstance("1"));
		list.add(AttendanceFragment.newInstance("2"));
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(getSupportFragmentManager(), list);
		vPager.setAdapter(mAdapetr);
		vPager.setOnPageChangeListener(pageListener);
		// Both pages stay created, so switching tabs never rebuilds a page.
		vPager.setOffscreenPageLimit(2);
		// Converts the 1-based extra to a page: 2 gives page 1, and 1, 0 or anything else gives
		// page 0.
		int page = index == 2 ? 1 : 0;
		vPager.setCurrentItem(page);
		// For page 0 the pager is already there and no page change fires, so the tab is selected
		// here.
		horizontalScrollView.selectTab(page);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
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

	/**
	 * Keeps the tab strip in step when the pages are swiped.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			horizontalScrollView.selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
