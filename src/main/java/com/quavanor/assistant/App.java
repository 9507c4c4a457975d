/*
 * Holds process-wide state and sets it up when the process starts: screen size, the WeChat API
 * handle, the logged-in user and two server-supplied app lists. onCreate stores the Application
 * context first, then fires two asynchronous requests whose callbacks later fill rec_bean and
 * app_brean. It also loads the cached user from File_Utils and sets up JPush using the
 * ToolUtils.getImis value as alias. Other classes read this state through static getters, which
 * can return null or empty results until the callbacks have run.
 */
package com.quavanor.assistant;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Package_info;
import com.quavanor.bean.Rec_bean;
import com.quavanor.bean.UpdateBean;
import com.quavanor.bean.User_Bean;
import com.quavanor.bean.Userinfo_Bean;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
	/**
	 * Set to the Application in onCreate. The URL builders, DownloadService and islog's
	 * startActivity all rely on it being set first.
	 */
	public static Context context;
	public static IWXAPI wxapi;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	public static final String QQKEY = "YOUR_QQ_APP_ID";
	public static final String WBKEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Raw pixel dimensions from the display metrics, stored as floats.
	 */
	public static float sWidth;
	public static float sHeight;
	public static boolean iswifi = false;
	public static String sign = "YOUR_SIGN_KEY";
	public static UpdateBean.UpdateInfo updateInfo;
	/**
	 * Cached user. getUserinfo_Bean fills it from the saved file, and islog reads it directly.
	 */
	private static Userinfo_Bean userinfo_Bean;
	/**
	 * Raw list from the set_url2 response. getApp_brean hands out only a filtered copy.
	 */
	private static List<App_brean> app_brean;
	private static Rec_bean rec_bean;
	public static boolean isupdateapp_brean = false;//需要更新app list

	public static int toupiao = 0;
	public static int systemIndex = 0;
	
	//分享
	public static final String REDIRECT_URL = "http://open.weibo.com";
	public static final String SCOPE = 
	        "email,direct_messages_read,direct_messages_write,"
	        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	        + "follow_app_official_microblog," + "invitation_write";
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before set_url and set_url2, which pass context to UrlUtils and ToolUtils.
		context = this;
		updateInfo = null;
		
		sWidth = getResources().getDisplayMetrics().widthPixels;
		Logout.log("sWidth:"+sWidth);
		sHeight = getResources().getDisplayMetrics().heightPixels;
		// Creates the WeChat API object and registers APP_ID with it, so wxapi is ready before any
		// activity shares.
		wxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		wxapi.registerApp(APP_ID);
		set_url();
		set_url2();
		// Called for its side effect of loading the saved user into userinfo_Bean, which islog
		// later depends on.
		getUserinfo_Bean();

		// JPush
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
        Logout.log(ToolUtils.getImis(context));
        // The same getImis value is sent as userid in set_url2, so pushes and the app-list request
        // are keyed alike.
        JPushInterface.setAlias(context, ToolUtils.getImis(context), null);
	}
	
	/**
	 * Serialises the installed-package list to JSON and posts it with the getImis user id. The
	 * reply becomes app_brean only when the status is "200" and the data is non-empty; otherwise
	 * app_brean becomes an empty list.
	 */
	private void set_url2() {
		List<Package_info> info = ToolUtils.getSingleton().getApplictionList(context);
		Logout.log("applictionList:"+info.size());
		String applist = new Gson().toJson(info);
		RequestParams params = new RequestParams();
		params.addBodyParameter("appinfo", applist);
		params.addBodyParameter("userid", ToolUtils.getImis(context));
		String url = UrlUtils.getApplictionList();
		Logout.log("appurl2:"+url);
		Logout.log("appappinfo:"+applist);
		Logout.log("appuserid:"+ToolUtils.getImis(context));
		HttpManager.post(params,url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("appallmsg:" + msg);
				// Through setApp_brean, null is stored as an empty list, so after any reply
				// app_brean is non-null.
				setApp_brean(null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("appall:" + responseInfo.result);
				Rec_bean rec_bean = JsonUtils.getObject(responseInfo.result,Rec_bean.class);
				if (rec_bean == null || !"200".equals(rec_bean.getStatus())
						|| rec_bean.getData() == null
						|| rec_bean.getData().size() <= 0) {
					setApp_brean(null);
				} else {
					setApp_brean(rec_bean.getData());
				}
			}
		});
	}

	/**
	 * Fetches the getApp URL and stores the parsed reply in rec_bean whatever its status. A
	 * failure clears rec_bean, so getRec_bean will request again.
	 */
	private static void set_url() {
		String url = UrlUtils.getApp(context);
		Logout.log("app:" + url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("app:" + msg);
				rec_bean = null;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("app:" + responseInfo.result);
				rec_bean = JsonUtils.getObject(responseInfo.result, Rec_bean.class);
			}
		});
	}

	/**
	 * If nothing is cached this starts a new request but still returns null, because the request
	 * is asynchronous. A later call sees the result once the callback has stored it.
	 */
	public static Rec_bean getRec_bean() {
		if (rec_bean == null) {
			set_url();
		}
		return rec_bean;
	}

	/**
	 * Returns a new list of only those apps for which getDownloadInfo3 finds no download record.
	 * For example, three apps with one already downloading give two. Before set_url2 has answered
	 * it returns an empty list.
	 */
	public static List<App_brean> getApp_brean() {
		List<App_brean> ab = new ArrayList<App_brean>();
		DownloadManager downloadManager = DownloadService.getDownloadManager(context);
		if (app_brean != null) {
			for (int i = 0; i < app_brean.size(); i++) {
				App_brean app = app_brean.get(i);
				DownloadInfo down = downloadManager.getDownloadInfo3(app.getAppid());
				if(down == null){
					ab.add(app);
				}
			}
			return ab;
		} else {
			return ab;
		}
	}

	public static void setApp_brean(List<App_brean> brean) {
		app_brean = brean == null ? new ArrayList<App_brean>() : brean;
	}

	/**
	 * Reloads from the saved JSON when there is no cached user or its u_id is null or empty,
	 * taking getData() of the parsed User_Bean. It falls back to an empty Userinfo_Bean, so it
	 * never returns null.
	 */
	public static Userinfo_Bean getUserinfo_Bean()  {
		if (userinfo_Bean == null || userinfo_Bean.getU_id() == null
				|| "".equals(userinfo_Bean.getU_id())) {
			String getuser = File_Utils.getuser();
			Logout.log("getuser:"+getuser);
			if(getuser != null)
				userinfo_Bean = JsonUtils.getObject(getuser, User_Bean.class).getData();
			if (userinfo_Bean == null)
				userinfo_Bean = new Userinfo_Bean();
		}
		return userinfo_Bean;
	}

	/**
	 * Writes the raw JSON to the file before caching u.getData(), so a later reload from the file
	 * yields the same user as long as userinfo and u match.
	 */
	public static void setUserinfo_Bean(User_Bean u,String userinfo) {
		File_Utils.setuser(userinfo);
		userinfo_Bean = u.getData();
		
	}

	/**
	 * Counts as logged in only when the cached u_id is non-empty. It does not reload from the
	 * file. When istz is set it opens UserlogoutActivity; NEW_TASK is required because context is
	 * the Application, not an Activity.
	 */
	public static boolean islog(boolean istz) {
		if (userinfo_Bean != null && userinfo_Bean.getU_id() != null
				&& !"".equals(userinfo_Bean.getU_id())) {
			return true;
		} else {
			if (istz) {
				Intent intent = new Intent(context, UserlogoutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
			return false;
		}
	}
}
