/*
 * Hosts download management as three pager pages (two download lists and an update list), driven
 * by a tab strip, with the action bar's right button acting on whichever page is visible. Tab
 * counters come from DownloadManager and the size of App.getApp_brean(). They refresh when the
 * window regains focus and whenever the broadcast registered in setmyr arrives. Clearing pages 0
 * and 1 goes through a confirmation popup into deleteDownload, while updating on page 2 queues
 * every listed app on a worker thread. onDestroy dismisses the popup, persists the download list
 * and unregisters the receiver.
 */
package com.quavanor.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.DownloadFragment;
import com.quavanor.assistant.fragment.DownloadUpdateFragment;
import com.quavanor.bean.App_brean;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.util.Constants;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.quavanor.view.MyViewPager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Download_Activity extends FragmentActivity {

	private ActionBar actionBar;

	private PopupWindow popupWindow;

	private MyViewPager mViewPager;

	/**
	 * Obtained from DownloadService in init and shared by the tab counters, the clear and update
	 * actions, and the backup in onDestroy.
	 */
	private DownloadManager downloadManager;

	/**
	 * Null until setmyr registers it; onDestroy unregisters it only when non-null.
	 */
	private Myreceiver myreceiver;

	private ColumnHorizontalScrollView horizontalScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classificationlistactivity);

		// init's tab click listener uses actionBar, which settitle() sets after it; the listener
		// runs only on a later tap, so it never sees actionBar null.
		init();
		settitle();
		setmyr();
	}

	public void settitle() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText(R.string.download_management);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setRightText(R.string.qingkong);
	}

	private void init() {
		App.isupdateapp_brean = true;
		Tuichu.getSingleton().addActivity(this);
		downloadManager = DownloadService.getDownloadManager(this);
		horizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		horizontalScrollView.setbg(R.color.c_1bb4fa);
		mViewPager = (MyViewPager) findViewById(R.id.vPager);
		mViewPager.setNoScroll(true);
		initFragment();
	}

	private void initFragment() {
		// Tab titles come from Constants.getDownload() and the fragments are added in page order,
		// because each tab's tag is parsed as the pager index it selects.
		ArrayList<NewsClassify> download = Constants.getDownload();
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(DownloadFragment.newInstance("1"));
		list.add(DownloadFragment.newInstance("2"));
		list.add(DownloadUpdateFragment.newInstance("2"));
		horizontalScrollView.set_view((int) App.sWidth, 1, download,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tab view's tag holds its page index as text. Page 2 is the update
						// page, so the right button shows its update label there, and any other
						// tab restores the clear label.
						int inde = Integer.parseInt(v.getTag().toString());
						mViewPager.setCurrentItem(inde);
						horizontalScrollView.selectTab(inde);
						if (2 != inde) {
							actionBar.setRightText(R.string.qingkong);

						} else {
							actionBar.setRightText(R.string.yijiangengxin);
						}
					}
				});
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
				getSupportFragmentManager(), list);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
		// A limit of 3 covers all three pages, so no fragment is torn down while switching between
		// them.
		mViewPager.setOffscreenPageLimit(3);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Counters are recomputed each time the window regains focus, for example on returning
		// from another screen; the update count falls back to 0 when App.getApp_brean() is null or
		// empty.
		if (hasFocus) {
			Logout.log("onWindowFocusChanged");
			horizontalScrollView.settv(
					downloadManager.getDownloadInfoListCount1(),
					downloadManager.getDownloadInfoListCount2(),
					((App.getApp_brean() != null && App.getApp_brean().size() > 0) ? App
							.getApp_brean().size() : 0));
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing first keeps the popup's window from outliving the activity.
		if ((popupWindow != null) && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		try {
			// Persists the download list on the way out; a database failure is only logged, so the
			// rest of teardown still runs.
			if (downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Pairs with the registerReceiver call in setmyr.
		if (myreceiver != null) {
			unregisterReceiver(myreceiver);
		}
		super.onDestroy();
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_rightf:
			// The first check only confirms the visible page has something to act on; an empty
			// list shows a toast and the break leaves the switch before any action or popup.
			if (mViewPager.getCurrentItem() == 0) {
				int count = downloadManager.getDownloadInfoListCount1();
				if (count <= 0) {
					ToolUtils.showToast(this, "没有下载任务~！");
					break;
				}
			} else if (mViewPager.getCurrentItem() == 1) {
				int count = downloadManager.getDownloadInfoListCount2();
				if (count <= 0) {
					ToolUtils.showToast(this, "没有待安装任务~！");
					break;
				}
			} else {
				List<App_brean> app_brean = App.getApp_brean();
				if (app_brean == null || app_brean.size() <= 0) {
					ToolUtils.showToast(this, "没有待更新任务~！");
					break;
				}
			}
			// Page 2 queues a download for every app in the update list on a background thread,
			// keeping the addNewDownload2 loop off the UI thread. A failing app is logged and the
			// rest still run, and a single sendBroadcast at the end lets Myreceiver refresh the
			// counters.
			if (mViewPager.getCurrentItem() == 2) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The list is fetched again inside the thread, so it is rechecked for null
						// or empty even though the UI-side check passed.
						List<App_brean> apps = App.getApp_brean();
						if (apps != null && apps.size() > 0) {
							for (int i = 0; i < apps.size(); i++) {
								try {
									App_brean app_brean = apps.get(i);
									downloadManager
											.addNewDownload2(
													Download_Activity.this,
													app_brean.getAppurl(),
													app_brean.getAppid(),
													app_brean.getPackagename(),
													app_brean.getApplogo(),
													app_brean.getAppname(),
													true, false, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							downloadManager.sendBroadcast();
						}
					}
				}).start();
			} else {
				// Pages 0 and 1 ask for confirmation in a full-screen focusable popup, and its
				// checkbox state is passed through to deleteDownload.
				View view = View.inflate(this, R.layout.qingkong_popup, null);
				final CheckBox qingkong_shanchuck = (CheckBox) view
						.findViewById(R.id.qingkong_shanchuck);
				TextView qingkong_quxiao = (TextView) view
						.findViewById(R.id.qingkong_quxiao);
				TextView qingkong_queding = (TextView) view
						.findViewById(R.id.qingkong_queding);
				TextView qingkong_tv = (TextView) view
						.findViewById(R.id.qingkong_tv);
				qingkong_tv.setText(R.string.yijianqingkong);
				popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, true);
				// On older platform versions a PopupWindow needs a background set for back presses
				// and outside touches to dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				qingkong_quxiao.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((popupWindow != null) && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
				qingkong_queding.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((popupWindow != null) && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						// The checkbox is read at click time, not when the popup was built.
						deleteDownload(qingkong_shanchuck.isChecked());
					}
				});
			}
			break;

		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		}
	}

	/**
	 * Acts on the page visible when confirmation is pressed: page 0 stops all downloads and then
	 * removes them, and page 1 only removes. b is forwarded to the remove call, and page 2 has no
	 * branch, so nothing happens there.
	 */
	public void deleteDownload(boolean b) {
		if (mViewPager.getCurrentItem() == 0) {
			if (downloadManager != null
					&& downloadManager.getDownloadInfoListCount1() > 0) {
				try {
					// Stop and remove sit in separate try blocks, so a failed stop still lets the
					// removal run.
					downloadManager.stopAllDownload();
				} catch (DbException e) {
					e.printStackTrace();
				}
				try {
					downloadManager.removeDownloadall1(b);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else if (mViewPager.getCurrentItem() == 1) {
			if (downloadManager != null
					&& downloadManager.getDownloadInfoListCount2() > 0) {
				try {
					downloadManager.removeDownloadall2(b);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Updates the tab counters whenever "com.quavanor.assistant.type" is broadcast, as addNewDownload2
	 * callers do via sendBroadcast.
	 */
	public class Myreceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			horizontalScrollView.settv(
					downloadManager.getDownloadInfoListCount1(),
					downloadManager.getDownloadInfoListCount2(),
					((App.getApp_brean() != null && App.getApp_brean().size() > 0) ? App
							.getApp_brean().size() : 0));
		}

	}

	/**
	 * Page changes, from a swipe or from setCurrentItem, keep the tab strip's selection in step
	 * with the pager.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			horizontalScrollView.selectTab(position);
			Logout.log("position" + position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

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
	 * The null check keeps a second call from registering a second receiver.
	 */
	private void setmyr() {
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter intentFilter = new IntentFilter("com.quavanor.assistant.type");
			registerReceiver(myreceiver, intentFilter);
		}
	}
}
