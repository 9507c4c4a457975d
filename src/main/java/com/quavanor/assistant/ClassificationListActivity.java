/*
 * Shows a category of apps as a row of tabs and a ViewPager, built from the list of
 * App_tuijianinfoBean passed in the "appbean" extra. There is one AppListFragment page per entry,
 * each loading the "secondcate" list for that entry's appid. The first entry's image name becomes
 * the screen title, and its tab gets a fixed title instead of its own name. The entry whose appid
 * equals the "id" extra is remembered in index and selected once the window first gains focus.
 */
package com.quavanor.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.AppListFragment;
import com.quavanor.bean.App_tuijianinfoBean;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClassificationListActivity extends FragmentActivity {
	private String id;
	private ColumnHorizontalScrollView horizontalScrollView;
	private List<App_tuijianinfoBean> appbean;
	/**
	 * Holds the page to open on first focus, and holds -1 when there is nothing pending.
	 */
	private int index;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classificationlistactivity);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		title();
		id = getIntent().getStringExtra("id");
		appbean = (List<App_tuijianinfoBean>) getIntent()
				.getSerializableExtra("appbean");
		// A null or empty list shows a toast and closes the screen. setview and initFragment are
		// skipped, so the pager and tab strip are never set up.
		if (appbean == null || appbean.size() <= 0) {
			ToolUtils.showToast(this, "暂无应用信息");
			Tuichu.getSingleton().destroy(this);
		} else {
			setview();
			initFragment();
		}
	}

	private void setview() {
		horizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		horizontalScrollView.setbg(0);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		actionBar.setTitleText(appbean.get(0).getImgname());
	}

	private ActionBar actionBar;

	private void title() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setLeftText(R.string.fenlei);
		actionBar.setRightDrawable(R.drawable.xiazai);
	}

	private void initFragment() {
		ArrayList<NewsClassify> newsClassifys = new ArrayList<NewsClassify>();
		List<Fragment> list = new ArrayList<Fragment>();
		// index stays -1 when no entry's appid matches id, and the pager then stays on page 0. If
		// several entries match, the last one wins.
		index = -1;
		for (int i = 0; i < appbean.size(); i++) {
			NewsClassify newsClassify = new NewsClassify();
			// The tab id is the loop position, so the tab order, the page order and the list order
			// all match.
			newsClassify.setId(i);
			if (i == 0) {
				newsClassify.setTitle("全部");
			} else {
				newsClassify.setTitle(appbean.get(i).getImgname());
			}
			newsClassifys.add(newsClassify);
			AppListFragment fragment = AppListFragment.newInstance(
					"secondcate", appbean.get(i).getAppid());
			list.add(fragment);
			if (id.equals(appbean.get(i).getAppid())) {
				index = i;
			}
		}
		horizontalScrollView.set_view((int) App.sWidth, 3, newsClassifys,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int inde = Integer.parseInt(v.getTag().toString());
						mViewPager.setCurrentItem(inde);
						horizontalScrollView.selectTab(inde);
					}
				});
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
				getSupportFragmentManager(), list);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
		// The limit equals the page count, so every category fragment stays loaded.
		mViewPager.setOffscreenPageLimit(appbean.size());
	}

	private ViewPager mViewPager;
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			horizontalScrollView.selectTab(position);
			Logout.log("position" + position);
		}

	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The page is selected here rather than in initFragment. index is reset afterwards so that
		// later focus changes do not pull the user back to this tab.
		if (hasFocus && index != -1) {
			mViewPager.setCurrentItem(index);
			horizontalScrollView.selectTab(index);
			index = -1;
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_rightf:
			Intent intent = new Intent(ClassificationListActivity.this,
					Download_Activity.class);
			startActivity(intent);
			break;
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the download button's notice is refreshed when returning from
		// another screen.
		actionBar.setRightNotice();
		MobclickAgent.onResume(ClassificationListActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(ClassificationListActivity.this);
	}
}
