/*
 * Reacts to package add, replace and remove broadcasts. Removals are only logged. For an add or
 * replace, the installed package name is matched against the download manager's second download
 * list. On the first match, the receiver stores a `Pagerinfo` with the app id and the current
 * time, and reports the install to the server. It then sends an analytics event, calls `dakai` and
 * deletes the download record. Last, it drops the matching entry from `App`'s shared `App_brean`
 * list. The stored `Pagerinfo` is removed again only when the server confirms the report.
 */
package com.quavanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavanor.assistant.App;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Pagerinfo;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Logout;
import com.quavanor.util.SharedUtils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title:安装广播接收器
 */

public class InstallationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
				|| Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			// The data string has the form "package:com.example.app", so index 1 after splitting
			// on ":" is the bare package name.
			String packageName = intent.getDataString().split(":")[1];
			Logout.log("安装了:" + packageName + "包名的程序");

			DownloadManager downloadManager = DownloadService.getDownloadManager(context);

			if (downloadManager != null && downloadManager.getDownloadInfoListCount2() > 0) {
				// The count is re-read on each pass. The break after the first match keeps the
				// later `removeDownload` from shifting entries under this loop.
				for (int i = 0; i < downloadManager.getDownloadInfoListCount2(); i++) {
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo2(i);
					String packingname = downloadInfo.getPackagename();
					if (packingname != null && !"".equals(packingname) && packageName != null && !"".equals(packageName)) {

						if (packageName.equals(packingname)) {
							// Saved before reporting. `set_url`'s success handler deletes it by
							// app id, so an entry survives only while its report is unconfirmed.
							SharedUtils.setPager(context, new Pagerinfo(downloadInfo.getAppid(), ToolUtils.convertToTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")));
							set_url(context, downloadInfo);// 反馈安装

							Map<String, String> map = new HashMap<String, String>();
							map.put("name", downloadInfo.getFileName());

							MobclickAgent.onEventValue(context, "installation", map, Integer.MAX_VALUE);

							downloadManager.dakai(packageName);
							try {
								// A database failure is only printed. The rest of the install
								// handling still runs.
								downloadManager.removeDownload(downloadInfo.getAppid(), true);
							} catch (DbException e) {
								e.printStackTrace();
							} // 删除
							List<App_brean> data = App.getApp_brean();
							// Only the first entry with this package name is removed. The list is
							// written back with `setApp_brean`, and the break avoids index shifts
							// after `remove(j)`.
							for (int j = 0; j < data.size(); j++) {
								if (packageName.equals(data.get(j).getPackagename())) {

									data.remove(j);

									App.setApp_brean(data);

									break;
								}
							}

							break;
						}

					}

				}

			}

		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// The string is not split here, so the log keeps the "package:" prefix.
			String packageName = intent.getDataString();
			Logout.log("卸载了:" + packageName + "包名的程序");
		}
	}

	/**
	 * 向服务器上报安装结果
	 * 
	 * @param context
	 * @param downloadInfo 
	 */

	private void set_url(final Context context, final DownloadInfo downloadInfo) {
		String url = UrlUtils.getInstall(context, downloadInfo.getAppid());

		RequestParams params = new RequestParams();
		params.addBodyParameter("appid", downloadInfo.getAppid());
		params.addBodyParameter("phone_code", ToolUtils.getImis(context));
		params.addBodyParameter("sign", App.sign);

		Logout.log("insta:" + url + "&appid=" + downloadInfo.getAppid() + "&phone_code=" + ToolUtils.getImis(context));

		// The no-argument callback shows no dialog, which a broadcast receiver has no screen for.
		HttpManager.post(params, url, new SimpleRequestCallback<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);

				Logout.log("insta:" + responseInfo.result);

				try {

					// A null or empty body is ignored. A body that lacks "status" or "appid" makes
					// `getString` throw, and that exception is only printed.
					if (responseInfo.result != null && !"".equals(responseInfo.result)) {

						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String status = jsonObject.getString("status");

						// Status is compared as the string "200". Any other value leaves the
						// stored `Pagerinfo` in place.
						if (status != null && "200".equals(status)) {

							String appid = jsonObject.getString("appid");

							if (appid != null && !"".equals(appid)) {

								SharedUtils.removePager(context, appid);

							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("insta:" + msg);
			}

		});

	}

}
