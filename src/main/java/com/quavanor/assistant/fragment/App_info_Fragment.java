/*
 * Loads one app's details by the id passed in the fragment arguments and fills a detail page with
 * a description, tags, a screenshot strip, developer fields and a recommended list.
 * onActivityCreated reads the arguments, then init binds the views and starts the request in
 * set_url, then setmyr registers a broadcast receiver. A successful response is stored in the
 * shared data and app_brean fields, and setinfo then fills every section from them. setvisibility
 * switches between the spinner, the content and the retry view around that request. When xiazai is
 * true, setinfo passes app_brean to set_dowload, which branches on the stored download state, the
 * genre and whether the package is installed.
 */
package com.quavanor.assistant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavanor.adapter.MyPagerAdapter;
import com.quavanor.adapter.Tab_List_Adapter;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.assistant.Rec_Activity;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.AppinfoBean;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.CircleNavigationBar;
import com.quavanor.view.ListViewForScrollView;
import com.quavanor.view.RoundImageView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

public class App_info_Fragment extends Fragment implements View.OnClickListener {
	private View list_pb;//小菊花
	private View chongxinjiazai;//重新加载
	private View appinfoll;//详情界面

	private LinearLayout appinfo_ivll;//图片
	private LinearLayout appinfo_tag;//标签

	//简介
	private TextView appinfo_tvjianjie;
	/**
	 * Read in onActivityCreated before init runs, so set_url always has it when it builds the
	 * request URL.
	 */
	private String appid;
	//开发者信息

	private TextView appinfo_gengxin;
	private TextView appinfo_yaoqiu;
	private TextView appinfo_banben;
	private TextView appinfo_wangzhan;
	private TextView appinfo_quanxian;
	private TextView appinfo_quanxiantv;
	private ListViewForScrollView appinflist;//相关推荐
	/**
	 * Null until the first successful response; every method called from setinfo reads it, so they
	 * may run only after onSuccess assigns it.
	 */
	private AppinfoBean.AppInfo data;
	private DownloadManager downloadManager;
	private PopupWindow popupWindow;
	/**
	 * True between onResume and onPause, and also overwritten by setUserVisibleHint; the receiver
	 * needs it together with getUserVisibleHint before refreshing the list.
	 */
	private boolean isshow = false;
	private Myreceiver myreceiver;
	/**
	 * Created for the first non-empty recommended list and reused by later loads.
	 */
	private Tab_List_Adapter adapter;
	private boolean xiazai;
	/**
	 * Built from data in onSuccess; it is the item set_dowload acts on.
	 */
	private App_brean app_brean;

	/**
	 * @param index
	 * @param xiazai 是否需要下载
	 */
	public static App_info_Fragment newInstance(String index, boolean xiazai) {
		// onActivityCreated reads both values back under these same keys, so a change to one key
		// must be made in both places.
		App_info_Fragment f = new App_info_Fragment();
		Bundle b = new Bundle();
		b.putString("App_info_Fragment", index);
		b.putBoolean("xiazai", xiazai);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		//获取appinfo
		View view = inflater.inflate(R.layout.appinfo, container, false);
		// Fetched here so it is ready before the request callback can reach set_dowload.
		downloadManager = DownloadService.getDownloadManager(getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments is used without a null check, so the fragment must be created through
		// newInstance or given the same arguments.
		appid = this.getArguments().getString("App_info_Fragment");
		xiazai = this.getArguments().getBoolean("xiazai", false);
		init();
		setmyr();
 	}

	private void init() {
		list_pb = getView().findViewById(R.id.list_pb);
		chongxinjiazai = getView().findViewById(R.id.chongxinjiazai);
		appinfoll = getView().findViewById(R.id.appinfoll);
		chongxinjiazai.setOnClickListener(this);

		PullToRefreshScrollView appinfosv = (PullToRefreshScrollView) getView()
				.findViewById(R.id.appinfosv);
		// Pull-to-refresh is off, so the scroll view only scrolls; a reload goes through the retry
		// view instead.
		appinfosv.setMode(PullToRefreshBase.Mode.DISABLED);
		appinfo_ivll = (LinearLayout) getView().findViewById(R.id.appinfo_ivll);
		appinfo_tag = (LinearLayout) getView().findViewById(R.id.appinfo_tag);
		appinfo_tvjianjie = (TextView) getView().findViewById(
				R.id.appinfo_tvjianjie);
		appinfo_gengxin = (TextView) getView().findViewById(
				R.id.appinfo_gengxin);
		appinfo_yaoqiu = (TextView) getView().findViewById(R.id.appinfo_yaoqiu);
		appinfo_banben = (TextView) getView().findViewById(R.id.appinfo_banben);
		appinfo_wangzhan = (TextView) getView().findViewById(
				R.id.appinfo_wangzhan);
		appinfo_quanxian = (TextView) getView().findViewById(
				R.id.appinfo_quanxian);
		appinfo_quanxiantv = (TextView) getView().findViewById(
				R.id.appinfo_quanxiantv);
		// The link starts with the show label because setkaifa keeps the permission text hidden at
		// first.
		appinfo_quanxian.setText(Html.fromHtml("<u>" + getResources().getString(R.string.chakanquanxianxiangqing) + "<u/>"));
		appinfo_quanxian.setOnClickListener(this);

		appinflist = (ListViewForScrollView) getView().findViewById(
				R.id.appinflist);
		set_url();
	}

	/**
	 * 初始化url
	 */
	private void set_url() {
		// State 2 hides the content and the retry view while the request runs; tapping retry
		// passes through here again.
		setvisibility(2);
		String url_appinfo = UrlUtils.getAppInfo(getActivity(), appid);
		Logout.log("appinfo:" + url_appinfo);
		HttpManager.get(null, url_appinfo, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("appinfo:" + msg);
				// The response can arrive after the fragment has left its activity, when views and
				// resources can no longer be used, so the callback returns early.
				if (!isAdded()) {
					return;
				}
				setvisibility(3);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("appinfo:" + responseInfo.result);
				if (!isAdded()) {
					return;
				}
				AppinfoBean bean = JsonUtils.getObject(responseInfo.result,
						AppinfoBean.class);
				// The status is compared as the string "200"; a parse result of null or any other
				// status shows the retry state with a toast.
				if (bean == null
						|| !"200".equals(bean.getStatus())) {
					setvisibility(3);
					return;
				}
				data = bean.getData();
				// The fields not taken from data are filled with null, 0 and false in their
				// positions.
				app_brean = new App_brean(data.getAppid(), data.getIs_update(),data.getAppname(), data.getApplogo(),
						data.getAppnum(), data.getAppsize(), data.getAppurl(), data.getTagline(), null, 0, data.getGenre(), null,data.getPaystatus(), data.getPackagename(), data.getScore(), data.getRenew_status(),data.getIs_install(),false,false);
				setinfo();
			}
		});
	}

	/**
		 * 设置数据
		 */
	private void setinfo() {
		// Checked again because every step below touches views or resources.
		if (isAdded()) {
			setvisibility(1);
			appinfo_tvjianjie.setText(data.getDescription());
			set_biaoqian();
			set_info_ivll();
			setkaifa();
			set_relevant();
			Logout.log("xiazai:"+xiazai);
			if (xiazai){
				// This runs only after the content has been made visible and filled.
				App_info_Fragment.this.set_dowload(app_brean);
			}
		}
	}

	/**
	 * 相关推荐
	 */
	private void set_relevant() {
		// With a null or empty list this section is left untouched, so any earlier adapter and
		// listener stay in place.
		if (data.getData_recom() != null && data.getData_recom().size() > 0) {
			// A list view made again with the page's view has no adapter yet and gets its own.
			if (adapter == null || appinflist.getAdapter() == null) {
				adapter = new Tab_List_Adapter(getActivity(),
						data.getData_recom(), true,appinflist);
				appinflist.setAdapter(adapter);
			} else {
				// An existing adapter is passed the new list through its own notifyDataSetChanged
				// overload instead of being rebuilt.
				adapter.notifyDataSetChanged(data.getData_recom());
			}
			appinflist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list is read from data at click time, so after a reload the position
					// indexes the latest recommendations.
					IntentUtils.getApp_info(getActivity(), data.getData_recom()
							.get(position).getPaystatus(), data.getData_recom()
							.get(position).getGenre(), data.getData_recom()
							.get(position).getAppid(), false);
				}

			});
		}
	}

	/**
	 * 开发这信息
	 */
	private void setkaifa() {
		//更新日期
		appinfo_gengxin.setText(data.getUpdate_time());
		//要求
		appinfo_yaoqiu.setText(data.getTel_request());
		//版本号
		appinfo_banben.setText(data.getVersion());
		//网站
		appinfo_wangzhan.setText(data.getFromweb());
		//需要权限 默认隐藏	
		appinfo_quanxiantv.setVisibility(View.GONE);
		// The text is set even while hidden; onClick only toggles its visibility.
		appinfo_quanxiantv.setText(data.getSeeauth());
	}

	/**
	 * 设置图片列表
	 */
	private void set_info_ivll() {
		// Clearing first keeps a reload from adding a second set of screenshots.
		appinfo_ivll.removeAllViews();
		// getAppimg must not be null here; an empty list leaves the strip empty.
		for (int i = 0; i < data.getAppimg().size(); i++) {
			//构建view
			View view = View.inflate(getActivity(),
					R.layout.app_info_ivitem, null);
			View app_info_item_ll = view
					.findViewById(R.id.app_info_item_ll);
			RoundImageView iv = (RoundImageView) view
					.findViewById(R.id.app_info_item_iv);
			iv.setRectAdius(2);
			//设置高宽
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			// Each image takes half of the screen width less 30dp, and its height keeps a 480:800
			// ratio. For example, with sWidth 1080 and dip2px(30) returning 90, it is (1080 - 90)
			// / 2 = 495 wide and 495 × 800 / 480 = 825 tall.
			layoutParams.width = (int) ((App.sWidth - ToolUtils.dip2px(
					getActivity(), 30)) / 2f);
			layoutParams.height = (int) (((App.sWidth - ToolUtils
					.dip2px(getActivity(), 30)) / 2f) * 800f / 480f);
			iv.setLayoutParams(layoutParams);
			Image_Utils.getSingleton(getActivity()).display(iv,
					data.getAppimg().get(i), new Image_Utils.My_BitmapLoadCallBack(getActivity(),iv));
			// The loop index is not effectively final and so cannot be captured, so it is kept as
			// a string tag and parsed back on click.
			view.setTag(i + "");
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showpopup(Integer.parseInt(v.getTag().toString()));
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each item gets a 10dp left margin and only the last one also gets a right margin,
			// which leaves 10dp between items and at both ends.
			params.leftMargin = ToolUtils.dip2px(getActivity(), 10);
			if (i == data.getAppimg().size() - 1) {
				params.rightMargin = ToolUtils.dip2px(getActivity(), 10);
			}
			// The margins go on the inner app_info_item_ll, not on the inflated root that is added
			// to the strip.
			app_info_item_ll.setLayoutParams(params);
			appinfo_ivll.addView(view);
		}
	}

	/**
	 * 显示popuwind
	 * 
	 * @param i
	 *            显示的ViewPager要放的位置
	 */
	public void showpopup(int i) {
		// The pager shows getAppimgs while the tapped index comes from the strip built from
		// getAppimg, so the matching page opens only when both lists are in the same order.
		View view = View.inflate(getActivity(), R.layout.viewpager, null);
		ViewPager mPager = (ViewPager) view.findViewById(R.id.tab_qiehuan_vp);
		final CircleNavigationBar tab_bar = (CircleNavigationBar) view
				.findViewById(R.id.tab_bar);
		MyPagerAdapter adapterpager = new MyPagerAdapter(data.getAppimgs(),
				getActivity(), this);
		mPager.setAdapter(adapterpager);
		tab_bar.setContentViewPager(data.getAppimgs().size());
		ViewGroup.LayoutParams layoutParams = tab_bar.getLayoutParams();
		// The indicator is three radii wide per image and two radii tall; for example, 4 images
		// with radius 10 give a 120 by 20 bar.
		layoutParams.width = data.getAppimgs().size()
				* tab_bar.getCircleRadius() * 3;
		layoutParams.height = tab_bar.getCircleRadius() * 2;
		tab_bar.setLayoutParams(layoutParams);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tab_bar.scrollToPosition(position, 2000);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		View appinfo_main = getView().findViewById(R.id.appinfo_main);
		// The height is the screen height minus the status bar, so when anchored at the bottom the
		// window covers the area below the status bar.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (App.sHeight - ToolUtils.getStatusBarHeight(getActivity())));
		popupWindow.setFocusable(true);
		// A non-null background lets the focusable popup close on an outside touch or the back key
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.animation_assist);
		popupWindow.showAtLocation(appinfo_main, Gravity.BOTTOM, 0, 0);
		// The page is selected after the window is shown, which jumps straight to the tapped
		// image.
		mPager.setCurrentItem(i);
	}

	/**
	 * 设置标签
	 */
	private void set_biaoqian() {
		appinfo_tag.removeAllViews();
		// A null or empty tag string hides the whole tag row.
		if (data.getTags() == null || "".equals(data.getTags())) {
			appinfo_tag.setVisibility(View.GONE);
			return;
		}
		// For example, "game,puzzle" gives two tag views. String.split drops trailing empty
		// pieces, but a leading comma still yields one empty tag.
		String[] biaoqian = data.getTags().split(",");
		appinfo_tag.setVisibility(View.VISIBLE);
		for (int i = 0; i < biaoqian.length; i++) {
			View ll = View.inflate(getActivity(),
					R.layout.tag_tv, null);
			TextView tv = (TextView) ll.findViewById(R.id.tag_tv);
			tv.setText(biaoqian[i]);
			appinfo_tag.addView(ll);
		}

	}

	/**
				 * 设置下载暂停开打
				 * 
				 * @param appBean
				 */
	private void set_dowload(App_brean appBean) {
		// Failed or cancelled downloads resume. A finished one with genre 2 always goes to
		// anzhuang; otherwise it goes to dakai if installed and to anzhuang if not. Any other
		// state, such as one still running, does nothing, so calling this again does not start a
		// second download.
		DownloadInfo downloadInfo = downloadManager
				.getDownloadInfo3(appBean.getAppid());
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case FAILURE:
			case CANCELLED:
				try {
					downloadManager.resumeDownload(downloadInfo, null);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			case SUCCESS:
				if (appBean.getGenre()==2){
					downloadManager.anzhuang(downloadInfo);
				}else{
					boolean isanzhuang = File_Utils.isanzhuang(
							getActivity(), downloadInfo.getPackagename());
					if (isanzhuang) {
						downloadManager.dakai(downloadInfo.getPackagename());
					} else {
						downloadManager.anzhuang(downloadInfo);
					}
				}
				break;
			default:
				break;
			}
		} else {
			// With no stored record, genre 2 always downloads. Otherwise an installed package
			// downloads only when is_update is 1 and goes to dakai when it is not, and a package
			// that is not installed downloads.
			if (appBean.getGenre()==2){
				dowload(appBean);
			}else{
				boolean isanzhuang = File_Utils.isanzhuang(getActivity(),
						appBean.getPackagename());
				if (isanzhuang) {
					if (appBean.getIs_update() == 1) {
						dowload(appBean);
					} else {
						downloadManager.dakai(appBean.getPackagename());
					}
				} else {
					dowload(appBean);
				}
			}
			
		}
	}

	private void dowload(App_brean appBean) {
		// Genre 2 on Wi-Fi with a non-null App.getRec_bean hands the bean to Rec_Activity with
		// type 1 instead of downloading here; every other case calls getdowload.
		if (appBean.getGenre()==2){
			boolean isHaveWifi = ToolUtils.IsHaveWifi(getActivity());
			if (isHaveWifi && App.getRec_bean() != null) {
				Intent intent = new Intent(getActivity(), Rec_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("app_brean", appBean);
				intent.putExtras(bundle);
				intent.putExtra("type", 1);
				// Starting through getActivity with NEW_TASK and CLEAR_TOP reuses an existing
				// Rec_Activity in the stack rather than adding another.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				       Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
			} else {
				getdowload(appBean);
			}	
		}else{
			getdowload(appBean);
		}
	}

	private void getdowload(App_brean appBean) {
		try {
			downloadManager.addNewDownload(getActivity(), appBean.getAppurl(),
					appBean.getAppid(), appBean.getPackagename(),
					appBean.getApplogo(), appBean.getAppname(), true, false,
					null);
		} catch (DbException e) {
			// A database error is logged and not rethrown, so the caller carries on as if the
			// download was added.
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 设置加载界面
	 * 
	 * @param i
	 *            1 为加载完成：显示appinfoll
	 *            2 加载中：小菊花
	 *            3 重新加载
	 */
	private void setvisibility(int i) {
		// Only state 3 also shows a toast, once for each call; any value other than 1, 2 or 3
		// changes nothing.
		switch (i) {
		case 1:
			appinfoll.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			break;
		case 2:
			appinfoll.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			break;
		case 3:
			appinfoll.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			ToolUtils.showToast(getActivity(), R.string.wangluo);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// isshow is set before the check, so the refresh depends only on the visibility hint and
		// on whether the adapter exists.
		isshow = true;
		if (getUserVisibleHint() && isshow && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause so that broadcasts arriving while paused are ignored.
		isshow = false;
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before any list exists; the adapter check skips the refresh in that
		// case.
		isshow = isVisibleToUser;
		if (isVisibleToUser && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Any click that reaches this listener first closes an open popup before acting on the
		// view id.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		switch (v.getId()) {
		case R.id.chongxinjiazai:
			set_url();
			break;
		case R.id.appinfo_quanxian:
			// The permission text and the link label flip together between the show and hide
			// strings.
			if (appinfo_quanxiantv.getVisibility() == View.VISIBLE) {
				appinfo_quanxiantv.setVisibility(View.GONE);
				appinfo_quanxian.setText(Html.fromHtml("<u>" + getResources().getString(R.string.chakanquanxianxiangqing) + "<u/>"));
			} else {
				appinfo_quanxiantv.setVisibility(View.VISIBLE);
				appinfo_quanxian.setText(Html.fromHtml("<u>" + getResources().getString(R.string.shouqiquanxianxiangqing) + "<u/>"));
			}
			break;
		default:
			break;
		}
	}
	private void setmyr() {
		// Guarded so that each instance registers only once; the receiver is registered on the
		// activity, not on the fragment.
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter filter = new IntentFilter(
					"com.quavanor.assistant.type");
			getActivity().registerReceiver(myreceiver, filter);
		}

	}
	/**
	 * Refreshes the recommended list on the "com.quavanor.assistant.type" broadcast only while this
	 * page is shown and the list exists.
	 */
	public class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All three conditions must hold; a broadcast received while the page is hidden or
			// before the list exists is dropped.
			if (isshow && adapter != null && getUserVisibleHint()) {
				Logout.log("Myreceiver");
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// This pairs with the registration in setmyr. The activity is still attached during
		// onDestroy, so getActivity can be used to unregister.
		if (myreceiver!=null) getActivity().unregisterReceiver(myreceiver);
		super.onDestroy();
	}
}
