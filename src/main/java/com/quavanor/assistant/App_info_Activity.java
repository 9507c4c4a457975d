/*
 * Shows one app's details page, identified by the "appid" extra, as a header with the download
 * state plus a tabbed ViewPager of fragments. init reads the intent extras, then builds the title
 * bar, the header holder, the network fetch, the tabs and a broadcast receiver, in that order. The
 * fetch result is stored in app_brean, and setinfo uses it to show or hide the header. The isshow
 * flag is true only between onResume and onPause, and the header holder is redrawn only while it
 * is true. That redraw happens on resume, when the fetch finishes, and when a progress broadcast
 * arrives.
 */
package com.quavanor.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.dialog.ShareDialog;
import com.quavanor.assistant.fragment.App_info_Fragment;
import com.quavanor.assistant.fragment.CommentListFragment;
import com.quavanor.assistant.fragment.GamePacksFrament;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.AppinfoBean;
import com.quavanor.bean.DownloadItemViewHolder;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.Constants;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.quavanor.view.MyViewPager;
import com.quavanor.view.PingfenView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class App_info_Activity extends FragmentActivity {
	private List<Fragment> list;
	private MyViewPager vPager;
	private ActionBar actionBar;
	private DownloadManager downloadManager;
	private DownloadItemViewHolder holder;
	private App_brean app_brean;
	private View tab_list_tab2;
	/**
	 * type "2" selects the three-tab layout in initFragment; appid keys both the details request
	 * and the download lookups.
	 */
	private String appid, type;
	private boolean xiazai;
	private Myreceiver myreceiver;
	/**
	 * Read from the "genre" extra with a default of 1 and handed to the comment and pack
	 * fragments. It is not the app_brean genre that setinfo checks.
	 */
	private int genre;
	/**
	 * Cleared in onPause so that broadcasts and late network callbacks do not redraw the header
	 * while the screen is in the background.
	 */
	private boolean isshow = false;
	private ColumnHorizontalScrollView horizontalScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		downloadManager = DownloadService.getDownloadManager(this);
		vPager = (MyViewPager) findViewById(R.id.vPager);
		tab_list_tab2 = findViewById(R.id.tab_list_tab2);
		// The header stays hidden until set_url produces a bean, so a failed or non-200 fetch
		// leaves it hidden.
		app_brean = null;
		tab_list_tab2.setVisibility(View.GONE);
		type = getIntent().getStringExtra("type");
		genre = getIntent().getIntExtra("genre", 1);
		appid = getIntent().getStringExtra("appid");
		xiazai = getIntent().getBooleanExtra("xiazai", false);
		// settitle must run before initFragment, which uses the tab strip it takes from the action
		// bar. setview must run before set_url, whose callback reaches holder through setinfo.
		settitle();
		setview();
		set_url();
		initFragment();
		setmyr();
	}

	private void setview() {
		holder = new DownloadItemViewHolder(App_info_Activity.this, Image_Utils
				.getSingleton(App_info_Activity.this));
		holder.download_list_item_iv = (ImageView) findViewById(R.id.app_iv);
		holder.download_list_item_name = (TextView) findViewById(R.id.app_name);
		holder.download_list_pingfenView = (PingfenView) findViewById(R.id.app_pinfen);// 分数
		holder.download_list_item_size = (TextView) findViewById(R.id.app_renshu);// 报名人数
		holder.download_list_item_time = (TextView) findViewById(R.id.app_brief);// 简介
		holder.download_list_item_xziv = (TextView) findViewById(R.id.app_xziv);// 下载进度
		holder.download_item_xiazai_tv = (TextView) findViewById(R.id.app_xiazai_tv);// 下载内容
		holder.download_app_lb = findViewById(R.id.app_lbtv);
		holder.download_app_xb = findViewById(R.id.app_xbtv);
		holder.download_app_rm = findViewById(R.id.app_rmtv);
		holder.download_app_fltv = (TextView) findViewById(R.id.app_fltv);
	}

	private void set_url() {
		String url = UrlUtils.getApplys(this, appid);
		Logout.log("getApplys:" + url);
		// Both callbacks end in setinfo, so the header's visibility is settled whether the request
		// fails or succeeds.
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("getApplys" + msg);
				setinfo();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("getApplys" + responseInfo.result);
				AppinfoBean appinfoBean = JsonUtils.getObject(
						responseInfo.result, AppinfoBean.class);
				// The bean is built only for a parsed response whose status is the string "200".
				// In any other case app_brean keeps its previous value, normally null.
				if (appinfoBean != null
						&& "200".equals(appinfoBean.getStatus())) {
					AppinfoBean.AppInfo data = appinfoBean.getData();
					app_brean = new App_brean(data.getAppid(),
							data.getIs_update(), data.getAppname(),
							data.getApplogo(), data.getAppnum(),
							data.getAppsize(), data.getAppurl(),
							data.getTagline(), null, 0, data.getGenre(), null,
							data.getPaystatus(), data.getPackagename(),
							data.getScore(), data.getRenew_status(),
							data.getIs_install(), false, false);
				}
				setinfo();
			}
		});
	}

	private void setinfo() {
		// The header appears only once data exists, and the holder is updated only while resumed.
		// Genre 2 passes false as the last update argument and every other genre passes true.
		if (app_brean != null) {
			tab_list_tab2.setVisibility(View.VISIBLE);
			if (isshow) {
				if (app_brean != null && app_brean.getGenre() == 2) {
					holder.update(downloadManager.getDownloadInfo3(appid), 0,
							app_brean, false);
				} else {
					holder.update(downloadManager.getDownloadInfo3(appid), 0,
							app_brean, true);
				}
			}
		} else {
			tab_list_tab2.setVisibility(View.GONE);
		}
	}

	public void settitle() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		horizontalScrollView = actionBar.getTitleColumnHorizontalScrollView(0);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setRightDrawable(R.drawable.fenxiang);
	}

	private void initFragment() {
		list = new ArrayList<Fragment>();
		int w;
		// Integer division applies after the cast. With an sWidth of 1080, three tabs get a width
		// of 1080/3*2 = 720 and two tabs get 540.
		if (type != null && "2".equals(type)) {
			w = (int) App.sWidth / 3 * 2;
			list.add(App_info_Fragment.newInstance(appid, xiazai));
			list.add(CommentListFragment.newInstance(appid, genre));
			list.add(GamePacksFrament.newInstance(appid, genre));
		} else {
			w = (int) App.sWidth / 2;
			list.add(App_info_Fragment.newInstance(appid, xiazai));
			list.add(CommentListFragment.newInstance(appid, genre));
		}
		// Each tab's click handler reads the tab's tag as the page index and moves both the pager
		// and the tab highlight to it.
		horizontalScrollView.set_view(w, 2, Constants.getAppinfo(type),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = Integer.parseInt(v.getTag().toString());
						vPager.setCurrentItem(index);
						horizontalScrollView.selectTab(index);
					}
				});

		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
				getSupportFragmentManager(), list);
		vPager.setAdapter(mAdapetr);
		vPager.setOnPageChangeListener(pageListener);
		// A limit of 3 keeps every page of both layouts alive, so switching tabs does not rebuild
		// the fragments.
		vPager.setOffscreenPageLimit(3);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab highlight in step with swipes, but only when the pager's isNoScroll()
			// reports false.
			if (!vPager.isNoScroll()) {
				vPager.setCurrentItem(position);
				horizontalScrollView.selectTab(position);
			}
		}

	};

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_rightf:
			// Sharing requires a logged-in user and a loaded bean; before the fetch completes,
			// only a toast is shown.
			if (App.islog(true)) {
				if (app_brean == null) {
					ToolUtils.showToast(App_info_Activity.this, "数据初始化未完成~！");
				} else {
					Intent intent = new Intent(App_info_Activity.this,
							ShareDialog.class);
					intent.putExtra("title", app_brean.getAppname());
					intent.putExtra("appid", app_brean.getAppid());
					intent.putExtra("content", app_brean.getTagline());
					intent.putExtra("img", app_brean.getApplogo());
					intent.putExtra(
							"url",
							UrlUtils.getWorks_show(App_info_Activity.this, App
									.getUserinfo_Bean().getU_id(), appid));
					// Genre 2 shares with a different message string than every other genre.
					if (app_brean.getGenre() == 2) {
						intent.putExtra(
								"t",
								getResources()
										.getString(
												R.string.tongzhixiaohuobantiyanwokaifadeyingyong));
					} else {
						intent.putExtra(
								"t",
								getResources().getString(
										R.string.tongguoxialiefangshi1));
					}
					startActivity(intent);
				}

			}
			break;
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isshow = true;
		MobclickAgent.onResume(App_info_Activity.this);
		setinfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in setmyr is unregistered here. Without this, the receiver would
		// outlive the activity.
		if (myreceiver != null) {
			unregisterReceiver(myreceiver);
		}
		app_brean = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		isshow = false;
		MobclickAgent.onPause(App_info_Activity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Index 1 is the CommentListFragment in both tab layouts, so results are always forwarded
		// to the comment list.
		list.get(1).onActivityResult(requestCode, resultCode, data);
	}

	private void setmyr() {
		// Guarded by the null check so that a repeated call cannot register a second receiver.
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter intentFilter = new IntentFilter(
					"com.quavanor.assistant.type");
			registerReceiver(myreceiver, intentFilter);
		}
	}

	/**
	 * Any "com.quavanor.assistant.type" broadcast triggers a redraw of this app's download progress
	 * while the screen is showing and data is loaded.
	 */
	public class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads via getDownloadInfo1, whereas setinfo uses getDownloadInfo3. Nothing is drawn
			// if no download entry exists for this appid.
			DownloadInfo downloadInfo = downloadManager
					.getDownloadInfo1(appid);
			if (isshow && downloadInfo != null) {
				if (app_brean != null && app_brean.getGenre() == 2) {
					holder.update(downloadInfo, 0, app_brean, false);
				} else if (app_brean != null) {
					holder.update(downloadInfo, 0, app_brean, true);
				}
			}
		}
	}

}
