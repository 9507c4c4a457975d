/*
 * Runs a settings screen that shows how much cached data is on disk, lets the user clear it,
 * switches whether downloads may use mobile data, opens other screens, and checks the server for a
 * newer app version. Measuring and deleting the cache run on background threads and report back
 * through the handler, which updates filesize and the size label on the main thread. Changing the
 * network toggle saves the choice, then goes through every task in the download manager and pauses
 * or resumes it for the current connection. The update check can show a popup that queues the new
 * build as the download with app id "-1", and can close the app when the update is forced.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavanor.assistant.dialog.LoadingDialog;
import com.quavanor.bean.UpdateBean;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 个人中心
 */

public class IndividualActivity extends Activity {
	private BitmapUtils bitmapUtils;
	private PopupWindow popupWindow;
	private DownloadManager downloadManager;
	private TextView individual_hc_tv, individual_systemindex;
	private CheckBox individual_ck;
	private LoadingDialog loadingDialog;
	private ActionBar actionBar;

	/**
	 * Created without a Looper, so it runs on the thread that builds the activity, the main
	 * thread. Message 0 means deletion finished and is also sent when starting deletion throws.
	 * Message 1 carries the measured byte total.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// delete finish
				ToolUtils.showToast(IndividualActivity.this, "共清除"
						+ File_Utils.bytetoKb(filesize) + "缓存~！");
				// Reset only after the toast, because the toast reports the amount just cleared
				// from the old value.
				filesize = 0;
				individual_hc_tv.setText(String.valueOf(File_Utils
						.bytetoKb(filesize)) + "  ");
				ToolUtils.getSingleton().dismiss_log(loadingDialog);
				break;

			case 1:// select finish
				// The unboxing cast matches select_file, which passes a boxed long through
				// obtainMessage.
				filesize = (Long) msg.obj;
				individual_hc_tv.setText(String.valueOf(File_Utils
						.bytetoKb(filesize)) + "  ");
				break;

			default:
				break;
			}
		};
	};
	// 缓存大小（字节）
	private long filesize = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.individual);
		init();
	}

	private void init() {
		// Adds this activity to the Tuichu singleton, whose exit() is called later for a forced
		// update.
		Tuichu.getSingleton().addActivity(this);
		bitmapUtils = new BitmapUtils(this, File_Utils.get_huancun_img()
				.getAbsolutePath());
		bitmapUtils.configDefaultLoadingImage(R.drawable.defalueimg);// 设置默认显示图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.defalueshibai);// 设置加载失败图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 设置默认图片格式
		downloadManager = DownloadService.getDownloadManager(this);
		individual_hc_tv = (TextView) findViewById(R.id.individual_hc_tv);
		individual_ck = (CheckBox) findViewById(R.id.individual_ck);
		individual_systemindex = (TextView) findViewById(R.id.individual_systemindex);
		// The box is checked before the listener is attached, so restoring the saved state does
		// not call set_iswifu or touch downloads at startup.
		individual_ck.setChecked(App.iswifi);
		individual_ck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						set_iswifu(isChecked);
						if (isChecked) {
							individual_ck.setText("2G/3G/4G/WIFI环境均可下载  ");
						} else {
							individual_ck.setText("仅WIFI环境下载  ");
						}
					}
				});
		// The label is set here because the listener was not attached yet and did not run for the
		// initial state.
		if (App.iswifi) {
			individual_ck.setText("2G/3G/4G/WIFI环境均可下载  ");
		} else {
			individual_ck.setText("仅WIFI环境下载  ");
		}
		settitle();
	}

	/**
	 * Saves the flag in both the static App.iswifi and the "iswifi" preferences file. commit()
	 * writes synchronously before downloads are re-evaluated against the new flag.
	 */
	private void set_iswifu(boolean isChecked) {
		App.iswifi = isChecked;
		SharedPreferences sp = getSharedPreferences("iswifi", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("iswifi", isChecked);
		edit.commit();
		set_dowload();
	}

	/**
	 * A task resumes only when a network is connected and mobile data is allowed or the connection
	 * is Wi-Fi. Otherwise it pauses. For example, with the toggle off on a mobile connection,
	 * every task is paused. Any exception also pauses the task.
	 */
	private void set_dowload() {
		if (downloadManager != null
				&& downloadManager.getDownloadInfoListCount1() > 0) {
			for (int i = 0; i < downloadManager.getDownloadInfoListCount1(); i++) {
				DownloadInfo downloadInfo = downloadManager
						.getDownloadInfo1(i);
				try {
					ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = manger.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						if (!App.iswifi) {
							int type = info.getType();
							if (type != ConnectivityManager.TYPE_WIFI) {
								// 不是wifi状态 暂停
								set_dowload(downloadInfo, false);
							} else {
								set_dowload(downloadInfo, true);
							}
						} else {
							set_dowload(downloadInfo, true);
						}

					} else {
						set_dowload(downloadInfo, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					set_dowload(downloadInfo, false);
				}
			}
		}
	}

	/**
	 * Only active and cancelled tasks change. An active task is resumed only if it has no handler,
	 * so a running transfer is not started twice. A cancelled task can be resumed but is never
	 * stopped. Failed and finished tasks are left alone.
	 */
	private void set_dowload(DownloadInfo downloadInfo, boolean b) {
		HttpHandler.State state = downloadInfo.getState();
		switch (state) {
		case WAITING:
		case STARTED:
		case LOADING:
			try {
				if (b) {// 恢复
					if (downloadInfo.getHandler() == null) {

						downloadManager.resumeDownload(downloadInfo, null);
					}
				} else {// 暂停
					downloadManager.stopDownload(downloadInfo);
				}
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;
		case CANCELLED:
			if (b) {
				try {
					downloadManager.resumeDownload(downloadInfo, null);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			break;
		case FAILURE:
		case SUCCESS:
		default:
			break;
		}
	}

	public void settitle() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText("管理");
	}

	/**
	 * Picks the action by the id of the clicked view.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.individual_xitongxiaoxi:// 系统消息
			Intent intents = new Intent(IndividualActivity.this,
					SystemMessagActivity.class);
			startActivity(intents);
			// Opening system messages counts them as read, so the badge is hidden and the shared
			// counter is cleared.
			individual_systemindex.setVisibility(View.GONE);
			App.systemIndex = 0;
			break;
		case R.id.individual_yijianfankui:// 意见反馈
			Intent intent_yj = new Intent(IndividualActivity.this,
					FeedbackActivity.class);
			intent_yj.putExtra("type", 1);
			startActivity(intent_yj);
			break;
		case R.id.individual_tuisong:// 推送管理
			Intent intentpush = new Intent(IndividualActivity.this,
					PushManagementActivity.class);
			startActivity(intentpush);
			break;
		case R.id.individual_xiazai:// 下载管理
			Intent intentd = new Intent(IndividualActivity.this,
					Download_Activity.class);
			startActivity(intentd);
			break;
		case R.id.individual_wifi:
			// Flipping the checkbox fires its listener, which saves the setting and reapplies it
			// to downloads.
			if (individual_ck.isChecked()) {
				individual_ck.setChecked(false);
			} else {
				individual_ck.setChecked(true);
			}
			break;
		case R.id.individual_qingchuhuancun:// 清除缓存
			// 清除Cache缓存
			try {
				// The dialog is created once and reused on later clears.
				if (null == loadingDialog) {
					loadingDialog = new LoadingDialog(IndividualActivity.this);
				}
				delete_file();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
			break;
		case R.id.individual_jianchagengxin:// 检查更新
			gengxin();
			break;
		case R.id.individual_guanyuwom:// 关于我们
			Intent intent_ab = new Intent(IndividualActivity.this,
					About_Activity.class);
			startActivity(intent_ab);
			break;
		case R.id.individual_yonghuxieyi:// 用户协议
			IntentUtils.getUserProtocol(IndividualActivity.this, 1);
			break;
		default:
			break;
		}
	}

	// 更新
	private void gengxin() {
		String url = UrlUtils.getUpdate();
		HttpManager.get(null, url, new SimpleRequestCallback<String>(true, this) {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ToolUtils.showToast(
						IndividualActivity.this,
						IndividualActivity.this.getResources()
								.getText(R.string.wangluo).toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("update:" + responseInfo.result);
				UpdateBean updateBean = JsonUtils.getObject(
						responseInfo.result, UpdateBean.class);
				// Only the string status "200" counts as success. Any other parsed status shows
				// the server's info text.
				if (updateBean != null && "200".equals(updateBean.getStatus())) {
					String v_name = ToolUtils
							.getAppVersionName(IndividualActivity.this);
					// Versions are compared by name first. Equal names mean no popup.
					if (v_name.equals(updateBean.getData().getVnum())) {
						ToolUtils.showToast(IndividualActivity.this,
								"已是最新版，请继续保持~！");
					} else {
						// code stays 0 when vcode is null or empty, so the update is not forced.
						// Integer.parseInt throws on a non-numeric value.
						int code = 0;
						if (updateBean.getData().getVcode() != null
								&& !"".equals(updateBean.getData().getVcode())) {
							code = Integer.parseInt(updateBean.getData()
									.getVcode());
						}
						int newcode = ToolUtils
								.getAppVersionCode(IndividualActivity.this);
						boolean qiang = false;
						// A server code above the installed one forces the update. For example,
						// vcode "12" against installed code 10 sets qiang to true.
						if (code > newcode) {
							qiang = true;
						}
						gengxin(updateBean.getData().getVmsg(), updateBean
								.getData().getVurl(), qiang);
					}
				} else {
					if (updateBean != null) {
						ToolUtils.showToast(IndividualActivity.this,
								updateBean.getInfo());
					} else {
						ToolUtils.showToast(
								IndividualActivity.this,
								IndividualActivity.this.getResources()
										.getText(R.string.wangluo).toString());

					}
				}
			}
		});

	}

	/**
	 * Shows a full-screen, focusable popup with the server message. A background drawable is set
	 * so the back key and outside touches can dismiss it.
	 */
	public void gengxin(String msg, final String url, final boolean qiang) {
		View view = View.inflate(IndividualActivity.this,
				R.layout.update_popup, null);
		TextView update_tv = (TextView) view.findViewById(R.id.update_tv);
		TextView update_queding = (TextView) view
				.findViewById(R.id.update_queding);
		TextView update_quxiao = (TextView) view
				.findViewById(R.id.update_quxiao);
		update_tv.setText(msg);
		update_queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolUtils.getSingleton().dismiss_pop(popupWindow);
				download(url);
			}
		});
		update_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolUtils.getSingleton().dismiss_pop(popupWindow);

			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Every dismissal, whether by confirm, cancel or back, exits the app when the update is
		// forced.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (qiang) {
					Tuichu.getSingleton().exit();
				}
			}
		});
		popupWindow.showAtLocation((View) findViewById(R.id.individual_main),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * The app id "-1" marks this app's own update task. If one is already in the list, it is
	 * resumed instead of being added again.
	 */
	private void download(String url) {
		if (downloadManager != null
				&& downloadManager.getDownloadInfoListCount1() > 0) {
			for (int i = 0; i < downloadManager.getDownloadInfoListCount1(); i++) {
				DownloadInfo downloadInfo = downloadManager
						.getDownloadInfo1(i);
				if ("-1".equals(downloadInfo.getAppid())) {
					ToolUtils.showToast(IndividualActivity.this, "文件已在下载列表~！");
					set_dowload(downloadInfo, true);
					return;
				}
			}
		}
		ToolUtils.showToast(IndividualActivity.this, "已添加至下载列表~！");
		try {
			// Registers the URL under id "-1" with this package name and the app's label as the
			// title. A database error is only logged, after the toast has already been shown.
			downloadManager.addNewDownload(IndividualActivity.this, url, "-1",
					getPackageName(), null, getResources().getText(
							R.string.app_name).toString(), true, false, null);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 删除文件
	 * 
	 */
	public void delete_file() {
		// Does nothing, and shows no dialog, when File_Utils.existSDCard() returns false.
		if (File_Utils.existSDCard()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					File cacheDir = getCacheDir();// 缓存目录
					if (cacheDir.exists()) {
						// Only direct entries are deleted. File.delete fails on a non-empty
						// subdirectory, and then on cacheDir itself.
						File[] cacheFiles = cacheDir.listFiles();
						for (int i = 0; i < cacheFiles.length; i++) {
							cacheFiles[i].delete();// 删除该文件
						}
						cacheDir.delete();
					}
					File[] listFiles = File_Utils.get_huancun_img()
							.listFiles();
					for (int i = 0; i < listFiles.length; i++) {
						if (listFiles[i].exists()) {
							listFiles[i].delete();// 删除该文件
						}
					}
					// Message 0 dismisses the loading dialog and zeroes the shown size on the main
					// thread.
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	/**
	 * 查询文件大小
	 * 
	 */
	public void select_file() {
		// Sums the lengths of the direct entries in the cache directory and the image cache
		// directory. A subdirectory adds its own length, not the size of its contents.
		if (File_Utils.existSDCard()) {
			// Reset on the main thread before the worker starts. The worker's total replaces this
			// value when message 1 arrives.
			filesize = 0;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Summed here and handed to the main thread, which alone sets filesize.
					long size = 0;
					File cacheDir = getCacheDir();// 缓存目录
					if (cacheDir.exists()) {
						File[] cacheFiles = cacheDir.listFiles();
						for (int i = 0; i < cacheFiles.length; i++) {
							size = size + cacheFiles[i].length();
						}
					}
					File[] listFiles = File_Utils.get_huancun_img()
							.listFiles();
					for (int i = 0; i < listFiles.length; i++) {
						if (listFiles[i].exists()) {
							size = size + listFiles[i].length();
						}
					}
					// The long is boxed to a Long here, which the handler's cast expects.
					handler.obtainMessage(1, size).sendToTarget();
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any popup or dialog still showing so neither outlives the activity window.
		ToolUtils.getSingleton().dismiss_pop(popupWindow);
		ToolUtils.getSingleton().dismiss_log(loadingDialog);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Measures again on each resume, so the size updates after returning from other screens.
		select_file();
		if (null != individual_systemindex) {
			// The badge shows App.systemIndex only while it is positive.
			if (App.systemIndex > 0) {
				individual_systemindex.setVisibility(View.VISIBLE);
				individual_systemindex.setText(String
						.valueOf(App.systemIndex));
			} else {
				individual_systemindex.setVisibility(View.GONE);
			}
		}
		super.onResume();
		// Reports the resume to MobclickAgent. onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
