/*
 * Builds a five-tab home screen, registers the share SDK clients and prepares storage folders
 * through File_Utils. It also starts two background posts: a device-identifier report that repeats
 * on each launch until the server answers status "200", and a flush of stored Pagerinfo records.
 * After the window first gains focus, a delayed gengxin() compares App.updateInfo with the
 * installed version and either shows the update popup or opens Rec_Activity2. Downloads in the
 * shared DownloadManager are resumed or stopped according to connectivity and App.iswifi. Pressing
 * back twice within two seconds ends the process.
 */
package com.quavanor.assistant;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quavanor.bean.Pagerinfo;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.DeviceInfoUtils;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Logout;
import com.quavanor.util.SharedUtils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity {
	private TabHost tabHost;
	private PopupWindow popupWindow;
	private View tab_item_ll;
	/**
	 * Public static so it can be reached without a reference to this activity; it stays null until
	 * onCreate runs.
	 */
	public static Tencent tencent = null;
	/**
	 * Static guard so the delayed gengxin() in onWindowFocusChanged is scheduled once; onCreate
	 * resets it, so each new instance schedules it again.
	 */
	public  static  boolean index=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	   tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", MainActivity.this);
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(MainActivity.this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		init();
		getuid();
		index=false;
	}

	/**
	 * get_iswifu() must run before tab(), because tab() ends with set_dowload(), which reads
	 * App.iswifi to decide which downloads may run.
	 */
	private void init() {
		Tuichu.getSingleton().addActivity(MainActivity.this);
		Logout.log("init");
		get_iswifu();
		tab();
		File_Utils.get_Assistant();
		File_Utils.get_huancun_img();
		File_Utils.get_img();
		File_Utils.get_apk();
		File_Utils.get_user();
		downloadManager = DownloadService.getDownloadManager(MainActivity.this);
		setpager();
	}

	/**
	 * Runs only while the SharedUtils collect flag is unset, and the flag is set only on a status
	 * "200" reply. A failed request, a JSON error or any other status leaves it unset, so the
	 * report is sent again on the next onCreate.
	 */
	private void getuid() {
		if (!SharedUtils.getCollect(MainActivity.this)) {
			String url = UrlUtils.getCollect();
			RequestParams params = new RequestParams();

			params.addBodyParameter("mac",
					DeviceInfoUtils.getMacAddress(MainActivity.this));
			Logout.log("mac:" + DeviceInfoUtils.getMacAddress(MainActivity.this));

			params.addBodyParameter("imei", DeviceInfoUtils.getDeviceIMEI(MainActivity.this));
			Logout.log("getDeviceIMEI:"
					+ DeviceInfoUtils.getDeviceIMEI(MainActivity.this));
			params.addBodyParameter("phone_code", ToolUtils.getImis(MainActivity.this));
			Logout.log("getImis:" + ToolUtils.getImis(MainActivity.this));
			params.addBodyParameter("uuid", DeviceInfoUtils.getAndroid(MainActivity.this));
			Logout.log("getAndroid:"
					+ DeviceInfoUtils.getAndroid(MainActivity.this));
			params.addBodyParameter("serialnum", DeviceInfoUtils.getSerialnum());
			Logout.log("getSerialnum:" + DeviceInfoUtils.getSerialnum());
			params.addBodyParameter("type", "2");
			params.addBodyParameter("phone_sim",DeviceInfoUtils.getSIMCardInfo(MainActivity.this));
			Logout.log("phone_sim:"+DeviceInfoUtils.getSIMCardInfo(MainActivity.this));
			params.addBodyParameter("sign", App.sign);
			HttpManager.post(params, url, new SimpleRequestCallback<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log("getuid:" + responseInfo.result);
					JSONObject json = null;
					try {
						// getString throws JSONException when "status" is missing; the catch below
						// leaves the flag unset.
						json = new JSONObject(responseInfo.result);
						String status = json.getString("status");
						if (status != null && "200".equals(status)) {
							SharedUtils.setCollect(MainActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					Logout.log("getuid:" + msg);
				}
			});
		}
	}

	/**
	 * Stored Pagerinfo records are serialized with Gson and posted as one "json" field. They are
	 * removed only when the reply status is "200"; otherwise they stay stored and are posted again
	 * on the next launch.
	 */
	private void setpager() {
		List<Pagerinfo> list = SharedUtils.getPager(MainActivity.this);
		if (list != null && list.size() > 0) {
			Logout.log("setpager:" + new Gson().toJson(list).toString());
			String url = UrlUtils.getNew_install_json();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", new Gson().toJson(list).toString());
			params.addBodyParameter("phone_code", ToolUtils.getImis(MainActivity.this));
			params.addBodyParameter("sign", App.sign);
			HttpManager.post(params, url, new SimpleRequestCallback<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log("setpager:" + responseInfo.result);
					JSONObject json = null;
					try {
						json = new JSONObject(responseInfo.result);
						String status = json.getString("status");
						if (status != null && "200".equals(status)) {
							SharedUtils.removePager(MainActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					Logout.log("setpager:" + msg);
				}
			});
		}
	}

	// 检测更新
	private void gengxin() {
		Logout.log("gengxin");
		// With no update info, Rec_Activity2 opens with type 3 only when the recommendation bean
		// has a non-empty data list and ToolUtils.gettuijian allows it; either way the method
		// returns here.
		if(App.updateInfo==null){
			if(App.getRec_bean()!=null&&App.getRec_bean()!=null&&App.getRec_bean().getData()!=null&&App.getRec_bean().getData().size()>0&&ToolUtils.gettuijian(MainActivity.this)){
				Intent intent=new Intent(MainActivity.this,Rec_Activity2.class);
		     	intent.putExtra("type", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			return;
		}
		// The popup is offered only when both version names are non-empty and differ, for example
		// installed "1.2" against server "1.3"; equal names fall through to the recommendation
		// branch.
		if(App.updateInfo.getVnum()!=null&&!"".equals(App.updateInfo.getVnum())&&ToolUtils.getAppVersionName(MainActivity.this)!=null&&!"".equals(ToolUtils.getAppVersionName(MainActivity.this))&& !ToolUtils.getAppVersionName(MainActivity.this).equals(App.updateInfo.getVnum())) {
			boolean qiang=false;
			int num =0;
			// qiang becomes true only when the server Vcode is greater than the installed version
			// code: Vcode "15" against installed 14 gives true, while an empty Vcode leaves num at
			// 0 and gives false.
			if(App.updateInfo.getVcode()!=null&&!"".equals(App.updateInfo.getVcode())){
			   num =Integer.parseInt(App.updateInfo.getVcode());
			 }
			if(num>ToolUtils.getAppVersionCode(MainActivity.this)){
				qiang=true;
			}
			gengxin(App.updateInfo.getVmsg(),App.updateInfo.getVurl(),qiang);
		}else{
			// Unlike the branch above, this one checks only that the bean is non-null, not that
			// its data list has entries.
			if(App.getRec_bean()!=null&&ToolUtils.gettuijian(MainActivity.this)){
				Intent intent=new Intent(MainActivity.this,Rec_Activity2.class);
		     	intent.putExtra("type", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		}
	}

	/**
	 * Shows a full-screen focusable popup with the message text; both buttons close it, and
	 * confirm also passes url to download(). The dismiss listener cannot tell which button or
	 * which gesture closed the popup, so when qiang is true every dismissal reaches Tuichu.exit().
	 */
	public void gengxin(String text, final String url,final boolean qiang) {
		View contentview = View.inflate(MainActivity.this,
				R.layout.update_popup, null);
		TextView update_tv = (TextView) contentview.findViewById(R.id.update_tv);
		TextView update_queding = (TextView) contentview.findViewById(R.id.update_queding);
		TextView update_quxiao = (TextView) contentview.findViewById(R.id.update_quxiao);
		update_tv.setText(text);
		update_queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolUtils.getSingleton().dismiss_pop(popupWindow);
				download(url);
			}
		});
		update_quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolUtils.getSingleton().dismiss_pop(popupWindow);
			}
		});
		// The field is replaced on each call; the click listeners read the field when clicked, so
		// they close the popup created most recently.
		popupWindow = new PopupWindow(contentview,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(qiang){
				Tuichu.getSingleton().exit();
				}
			}
		});
		// Anchored to the activity's root view act_main, centered with no offset.
		popupWindow.showAtLocation((View) findViewById(R.id.act_main),Gravity.CENTER, 0, 0);

	}

	/**
	 * Appid "-1" marks the app's own update in the download list. If such an entry exists, it is
	 * passed to set_dowload with true instead of being added a second time, which restarts it only
	 * if it is waiting or loading with no handler.
	 */
	private void download(String url) {
		// 先判断是否在下载列表中
		if (downloadManager != null && downloadManager.getDownloadInfoListCount1() > 0) {
			for (int i = 0; i < downloadManager.getDownloadInfoListCount1(); i++) {
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo1(i);
				if("-1".equals(downloadInfo.getAppid())){
					ToolUtils.showToast(MainActivity.this,"文件已在下载列表~！");
					set_dowload(downloadInfo, true);
					return;
				}
			}
		}
		try {
			downloadManager.addNewDownload(MainActivity.this,url,"-1",getPackageName(), null,
					getResources().getText(R.string.app_name).toString(),true,false, null);
			
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		ToolUtils.showToast(MainActivity.this,"已添加至下载列表~！");
	}

	/**
	 * Loads the "iswifi" preference, default false, into App.iswifi; false limits running
	 * downloads to Wi-Fi in set_dowload().
	 */
	private void get_iswifu() {
		SharedPreferences pref1 = getSharedPreferences("iswifi",
				Context.MODE_PRIVATE);
		App.iswifi = pref1.getBoolean("iswifi", false);
	}

	/**
	 * Tab tags "1" to "5" sit at indexes 0 to 4. Tab2Activity serves two tabs, told apart by the
	 * extra "type" value 1 or 2.
	 */
	private void tab() {
		tabHost = getTabHost();
		tabHost.setup();
		tabHost.addTab(tabHost
				.newTabSpec("1")
				.setIndicator(gettitleview(1))
				.setContent(new Intent(this, Tab1Activity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("2")
				.setIndicator(gettitleview(2))
				.setContent(
						new Intent(this, Tab2Activity.class).putExtra("type",
								1)));
		tabHost.addTab(tabHost
				.newTabSpec("3")
				.setIndicator(gettitleview(3))
				.setContent(new Intent(this, PullToZoomScrollActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("4")
				.setIndicator(gettitleview(4))
				.setContent(
						new Intent(this, Tab2Activity.class).putExtra("type",
								2)));
		tabHost.addTab(tabHost
				.newTabSpec("5")
				.setIndicator(gettitleview(5))
				.setContent(
						new Intent(this, IndividualActivity.class)));
		tab_item_ll = findViewById(R.id.tab_item_ll);
		// tab_item_ll is selected only while the tab tagged "3", index 2, is current.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if ("3".equals(tabId)) {
					tab_item_ll.setSelected(true);
				} else {
					tab_item_ll.setSelected(false);
				}
			}
		});
		// The start tab comes from the launching intent's "type" extra, defaulting to 0, the first
		// tab; for example, type 4 opens the tab tagged "5".
		int type = getIntent().getIntExtra("type", 0);
		tabHost.setCurrentTab(type);
		set_dowload();
	}

	/**
	 * Applies the network rule to every download. With no connection, or any exception, the
	 * download is stopped. With a connection and App.iswifi true it is resumed. With App.iswifi
	 * false it is resumed only on Wi-Fi and stopped on any other network type.
	 */
	private void set_dowload() {
		downloadManager = com.quavanor.download.DownloadService.getDownloadManager(MainActivity.this);
		if (downloadManager == null || downloadManager.getDownloadInfoListCount1() <= 0) {
			return;
		}
		List<DownloadInfo> listinfo = new ArrayList<DownloadInfo>();
		for (int i = 0; i < downloadManager.getDownloadInfoListCount1(); i++) {
			DownloadInfo downloadInfo = downloadManager.getDownloadInfo1(i);
			try {
				ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manger.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (!App.iswifi) {
						int type = info.getType();
						if (type != ConnectivityManager.TYPE_WIFI) {// 不是WIFI
							set_dowload(downloadInfo, false);
						} else {
							set_dowload(downloadInfo, true);
						}
					} else {// 可在2G3G下下载
						set_dowload(downloadInfo, true);
					}
				} else {// 没网络
					set_dowload(downloadInfo, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				set_dowload(downloadInfo, false);
			}

		}
	}

	/**
	 * Only WAITING, STARTED and LOADING entries are touched; every other state is left as it is.
	 * Resume is called only when the entry has no handler, so a transfer already running is not
	 * started twice, while stop is called regardless.
	 */
	private void set_dowload(DownloadInfo downloadInfo, boolean b) {
		HttpHandler.State state = downloadInfo.getState();
		switch (state) {
		case WAITING:
		case STARTED:
		case LOADING:
			try {
				if(b){
					if (downloadInfo.getHandler() == null) {// 判断是否在停止状态。
						downloadManager.resumeDownload(downloadInfo, null);
					}
				}else{
				downloadManager.stopDownload(downloadInfo);
				}
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Switches to index 2, the tab tagged "3", the same tab that marks tab_item_ll selected.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.tab_item_ll:
			tabHost.setCurrentTab(2);
			break;

		default:
			break;
		}
	}
	/**
	 * Assigned only while building the fifth indicator. onResume and setuser_msg() show or hide
	 * it.
	 */
	private View tab_item_ntv;
	/**
	 * index is 1-based and matches the tab tag. Indexes 3 and 4 share the tab_item_3 image, and
	 * any other value returns the inflated view without text or image.
	 */
	private View gettitleview(int index) {
		View view = View.inflate(MainActivity.this, R.layout.tab_item, null);
		TextView tab_item_tv = (TextView) view.findViewById(R.id.tab_item_tv);
		ImageView tab_item_iv = (ImageView) view.findViewById(R.id.tab_item_iv);
		if (1 == index) {
			tab_item_tv.setText(getResources().getText(R.string.jingpin));
			tab_item_iv.setImageResource(R.drawable.tab_item_1);
		} else if (2 == index) {
			tab_item_tv.setText(getResources().getText(R.string.yingyong));
			tab_item_iv.setImageResource(R.drawable.tab_item_2);
		} else if (4 == index) {
			tab_item_tv.setText(getResources().getText(R.string.youxi));
			tab_item_iv.setImageResource(R.drawable.tab_item_3);
		} else if (3 == index) {
			tab_item_tv.setText(getResources().getText(R.string.kaifazhe));
			tab_item_iv.setImageResource(R.drawable.tab_item_3);
		} else if (5 == index) {
			tab_item_ntv=view.findViewById(R.id.tab_item_ntv);
			tab_item_tv.setText(getResources().getText(R.string.wangyouzhizuo));
			tab_item_iv.setImageResource(R.drawable.tab_item_4);
		}
		return view;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shared by init(), set_dowload() and download(); set_dowload() fetches it from
	 * DownloadService again on each call.
	 */
	private DownloadManager downloadManager;
	@Override
	public void onDestroy() {
		try {
			// The download list is written out through backupDownloadInfoList before the activity
			// is destroyed.
			if (downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		super.onDestroy();
	}

	/**
	 * Time of the last back press; starting at 0 makes the first press always show the toast.
	 */
	long back = 0;

	public void back() {
		// Example: a press at 10000 ms stores 10000; a press at 11500 gives a gap of 1500, which
		// is under 2000, so the app exits; a press at 12500 instead gives 2500, shows the toast
		// again and stores the new time.
		if (System.currentTimeMillis() - back < 2000) {
			Tuichu.getSingleton().exit();
			// The process is killed after Tuichu has run its exit.
			Process.killProcess(Process.myPid());
		} else {
			back = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The badge exists only after tab() has built the fifth indicator. It is refreshed only
		// for a logged-in user and hidden otherwise.
		if(tab_item_ntv!=null){
			if(App.islog(false)){
				setuser_msg();
			}else{
			tab_item_ntv.setVisibility(View.GONE);
			}
		}
	}

	

	/**
	 * Requests the user's message count with the user id and sign. "data" is parsed as an int: a
	 * value above 0 is stored in App.systemIndex and shows the badge, while 0, an empty value, a
	 * JSON error or a failed request hides it. App.systemIndex is not changed when the count is 0.
	 */
	private void setuser_msg() {
		String host=UrlUtils.getUser_msg(App.getUserinfo_Bean().getU_id(), App.sign);
		Logout.log("msg:"+host);
		HttpManager.get(null,host, new SimpleRequestCallback<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("msg:"+responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String data = jsonObject.getString("data");
					if(data!=null&&!"".equals(data)){
						int index=Integer.parseInt(data);
						if(index>0){
							App.systemIndex = index;
							tab_item_ntv.setVisibility(View.VISIBLE);
						}else{
							tab_item_ntv.setVisibility(View.GONE);
						}
					}else{
						tab_item_ntv.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					tab_item_ntv.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
			
			@Override
	          public void onFailure(HttpException error, String msg) {
	                  super.onFailure(error, msg);
	                  tab_item_ntv.setVisibility(View.GONE);
	          }

		});
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	 @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        
	        // On the first focus gain, gengxin() is posted to run on the main thread after 1000
	        // ms, once the window is visible; the static flag stops later focus changes from
	        // scheduling it again.
	        if (hasFocus&&index==false) {
	        	index=true;
	        	new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						gengxin();
					}
				}, 1000);
	        	
	        }
	    }
}
