/*
 * Keeps the app's download records in a local SQLite database and mirrors them in memory: one list
 * holds every record, and it is split into an unfinished list and a finished list by each record's
 * HTTP state. The add, resume, stop and remove methods start or cancel downloads and keep the
 * database and these lists in step. Each download reports through a wrapping callback that saves
 * the latest state and progress, forwards the event to the caller's callback and broadcasts a
 * change. When a download succeeds, the APK is installed on a background thread and the two lists
 * are rebuilt.
 */
package com.quavanor.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.quavanor.assistant.App;
import com.quavanor.assistant.root.PackageUtils;
import com.quavanor.util.File_Utils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own database upgrade listener, so an upgrade reloads the records and tells listeners
 * to refresh.
 */
public class DownloadManager implements DbUtils.DbUpgradeListener {
	// 正在下载和下载完成分list
	private List<DownloadInfo> download;
	/**
	 * Records whose state is anything but SUCCESS, newest first when added here. Together with the
	 * finished list below, it is rebuilt from the full list in the unnumbered field above by
	 * setlist.
	 */
	private List<DownloadInfo> downloadInfoList1;
	/**
	 * Records in state SUCCESS.
	 */
	private List<DownloadInfo> downloadInfoList2;
	/**
	 * Request thread pool size given to each new HttpUtils. Changing it affects only downloads
	 * started afterwards.
	 */
	private int maxDownloadThread = 3;
	private Context mContext;
	private DbUtils db;
	private final String dbname = "assistant";

	/**
	 * Reloads every stored record and re-splits it. On a query error the full list keeps its old
	 * value, or becomes empty in setlist if it was null.
	 */
	public void select() {
		try {
			download = db.findAll(Selector.from(DownloadInfo.class));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		setlist();
	}

	@Override
	public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
		// Reloads the records after the database version changes. The version passed to
		// DbUtils.create is the app version code, so an app update triggers this.
		select();
		System.out.println("onUpgrade" + dbUtils.getDatabase().getVersion());
		sendBroadcast();
	}

	DownloadManager(Context appContext) {
		// Registers the State converter before the database is opened and read, so the
		// HttpHandler.State column can be stored and loaded as an integer.
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class,
				new HttpHandlerStateConverter());
		mContext = appContext;
		try {
			int appVersionCode = ToolUtils.getAppVersionCode(mContext);
			// If opening the database fails, db stays null and the exception is only printed.
			db = DbUtils.create(mContext, dbname, appVersionCode, this);
			db.configAllowTransaction(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		select();
	}

	/**
	 * Creates new list objects on each call, so code holding the old list references no longer
	 * sees changes. A null full list becomes an empty one so later adds work.
	 */
	public void setlist() {
		downloadInfoList1 = new ArrayList<DownloadInfo>();
		downloadInfoList2 = new ArrayList<DownloadInfo>();
		if (download != null) {
			for (int i = 0; i < download.size(); i++) {
				HttpHandler.State state = download.get(i).getState();
				if (state == HttpHandler.State.SUCCESS) {
					// 下载完成
					Logout.log("setlist2");
					downloadInfoList2.add(download.get(i));
				} else {
					Logout.log("setlist1");
					downloadInfoList1.add(download.get(i));
				}
			}
		} else {
			download = new ArrayList<DownloadInfo>();
		}
	}

	public int getDownloadInfoListCount1() {
		return downloadInfoList1.size();
	}

	public int getDownloadInfoListCount2() {
		return downloadInfoList2.size();
	}

	/**
	 * Total of both lists. Records added to only one side, such as through removeaddDownload, are
	 * counted once.
	 */
	public int getDownloadInfoListCount3() {
		return downloadInfoList1.size() + downloadInfoList2.size();
	}

	public DownloadInfo getDownloadInfo1(int index) {
		return downloadInfoList1.get(index);
	}

	public DownloadInfo getDownloadInfo2(int index) {
		return downloadInfoList2.get(index);
	}

	/**
	 * Searches only the unfinished list by appid and returns the first match, or null if none is
	 * found or the list is empty.
	 */
	public DownloadInfo getDownloadInfo1(String id) {
		if (downloadInfoList1 != null && downloadInfoList1.size() > 0) {
			for (int i = 0; i < downloadInfoList1.size(); i++) {
				if (id.equals(downloadInfoList1.get(i).getAppid())) {
					return downloadInfoList1.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Looks in the unfinished list first, then the finished list. It returns null when the appid
	 * is in neither.
	 */
	public DownloadInfo getDownloadInfo3(String id) {
		DownloadInfo downloadInfo = getDownloadInfo1(id);
		if (downloadInfo == null) {
			downloadInfo = getDownloadInfo2(id);
		}
		return downloadInfo;
	}

	public DownloadInfo getDownloadInfo2(String id) {
		if (downloadInfoList2 != null && downloadInfoList2.size() > 0) {
			for (int i = 0; i < downloadInfoList2.size(); i++) {
				if (id.equals(downloadInfoList2.get(i).getAppid())) {
					// 下载完成
					return downloadInfoList2.get(i);
				}
			}
		}
		return null;
	}

	public void addNewDownload(Context context, String url, String appid,
			String packagename, String logo, String fileName,
			boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) throws DbException {
		// Appends the device code and appid as extra query parameters with "&", so the given url
		// is expected to carry a query string already.
		url += "&phone_code=" + ToolUtils.getImis(context) + "&appid=" + appid;
		// Keeps the text after the last '>'. For example, "Games>Chess" becomes "Chess". With no
		// '>', lastIndexOf gives -1, so the whole name is kept.
		String name = fileName.substring(fileName.lastIndexOf(">") + 1);

		// Without a connection nothing happens: no record, no error and no broadcast.
		if (ToolUtils.IsHaveInternet(context)) {
			// The timestamp in the file name gives each new download its own path, even for the
			// same package.
			String target = File_Utils.get_apk().getAbsolutePath() + "/"
					+ packagename + "_" + System.currentTimeMillis() + ".apk";
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.setDownloadUrl(url);
			downloadInfo.setAppid(appid);
			downloadInfo.setPackagename(packagename);
			downloadInfo.setLogimg(logo);
			downloadInfo.setAutoRename(autoRename);
			downloadInfo.setAutoResume(autoResume);
			downloadInfo.setFileName(name);
			downloadInfo.setFileSavePath(target);
			HttpUtils http = new HttpUtils();
			http.configRequestThreadPoolSize(maxDownloadThread);
			HttpHandler<File> handler = http.download(url, target, autoResume,
					autoRename, new ManagerCallBack(downloadInfo, callBack));
			Logout.log("url:" + url);
			downloadInfo.setHandler(handler);
			downloadInfo.setState(handler.getState());
			// Inserted at the front of both the full list and the unfinished list, so index 0 in
			// the UI is the newest download.
			download.add(0, downloadInfo);
			downloadInfoList1.add(0, downloadInfo);
			// saveBindingId writes the row and stores the generated id on the record, so later
			// saveOrUpdate and delete calls hit this row.
			db.saveBindingId(downloadInfo);
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			MobclickAgent.onEventValue(context, "download", map, Integer.MAX_VALUE);
			sendBroadcast();
		}
	}

	/**
	 * Same steps as addNewDownload but without the closing broadcast, so listeners are not told
	 * about the new entry here.
	 */
	public void addNewDownload2(Context context, String url, String appid,
			String packagename, String logo, String fileName,
			boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) throws DbException {
		url += "&phone_code=" + ToolUtils.getImis(context) + "&appid=" + appid;
		String name = fileName.substring(fileName.lastIndexOf(">") + 1);

		if (ToolUtils.IsHaveInternet(context)) {
			String target = File_Utils.get_apk().getAbsolutePath() + "/"
					+ packagename + "_" + System.currentTimeMillis() + ".apk";
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.setDownloadUrl(url);
			downloadInfo.setAppid(appid);
			downloadInfo.setPackagename(packagename);
			downloadInfo.setLogimg(logo);
			downloadInfo.setAutoRename(autoRename);
			downloadInfo.setAutoResume(autoResume);
			downloadInfo.setFileName(name);
			downloadInfo.setFileSavePath(target);
			HttpUtils http = new HttpUtils();
			http.configRequestThreadPoolSize(maxDownloadThread);
			HttpHandler<File> handler = http.download(url, target, autoResume,
					autoRename, new ManagerCallBack(downloadInfo, callBack));
			Logout.log("url:" + url);
			downloadInfo.setHandler(handler);
			downloadInfo.setState(handler.getState());
			download.add(0, downloadInfo);
			downloadInfoList1.add(0, downloadInfo);
			db.saveBindingId(downloadInfo);
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			MobclickAgent.onEventValue(context, "download", map, Integer.MAX_VALUE);
		}
	}

	public void resumeDownload(int index, final RequestCallBack<File> callback)
			throws DbException {
		// Index is into the unfinished list only.
		DownloadInfo downloadInfo = downloadInfoList1.get(index);
		resumeDownload(downloadInfo, callback);
	}

	public void resumeDownload(DownloadInfo downloadInfo,
			final RequestCallBack<File> callback) throws DbException {
		// Restarts the transfer with the stored url, path and flags through a new HttpUtils. With
		// no connection it does nothing.
		if (ToolUtils.IsHaveInternet(mContext)) {
			HttpUtils http = new HttpUtils();
			http.configRequestThreadPoolSize(maxDownloadThread);
			HttpHandler<File> handler = null;
			if (downloadInfo.getState() == HttpHandler.State.FAILURE) {
				handler = http.download(downloadInfo.getDownloadUrl(),
						downloadInfo.getFileSavePath(),
						downloadInfo.isAutoResume(),
						downloadInfo.isAutoRename(),
						new ManagerCallBack(downloadInfo, callback));
			} else {
				handler = http.download(downloadInfo.getDownloadUrl(),
						downloadInfo.getFileSavePath(),
						downloadInfo.isAutoResume(),
						downloadInfo.isAutoRename(),
						new ManagerCallBack(downloadInfo, callback));
			}

			// The new handler replaces the old one on the record so that later stop and remove
			// calls cancel this transfer.
			downloadInfo.setHandler(handler);
			downloadInfo.setState(handler.getState());
			db.saveOrUpdate(downloadInfo);
			sendBroadcast();
		}
	}

	/**
	 * The file is deleted on a background thread while the record is removed on the calling
	 * thread.
	 */
	public void removeDownload1(int index, boolean del, boolean rcall)
			throws DbException {
		DownloadInfo downloadInfo = downloadInfoList1.get(index);
		final String file = downloadInfo.getFileSavePath();
		if (del) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					File_Utils.deletefile(file);
				}
			}).start();
		}
		// Dispatches to the DownloadInfo overload, which cancels, deletes the row and drops the
		// record from the lists.
		removeDownload1(downloadInfo, rcall);
	}

	public void removeDownloadall1(boolean del) throws DbException {
		// 全部删除
		Logout.log("removeDownloadall1");
		// Copies the records before the field is replaced, so the database delete and the
		// background file deletion still see them.
		final List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		list.addAll(downloadInfoList1);
		downloadInfoList1 = new ArrayList<DownloadInfo>();
		// Removes the rows and the in-memory entries only. Handlers on these records are not
		// cancelled here.
		db.deleteAll(list);
		download.removeAll(list);
		sendBroadcast();
		if (del) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < list.size(); i++) {
						String file = list.get(i).getFileSavePath();
						File_Utils.deletefile(file);
					}
				}
			}).start();
		}
	}

	public void removeDownload2(int index, boolean del, boolean rcall)
			throws DbException {
		DownloadInfo downloadInfo = downloadInfoList2.get(index);
		final String file = downloadInfo.getFileSavePath();
		if (del) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					File_Utils.deletefile(file);
				}
			}).start();
		}
		removeDownload2(downloadInfo, rcall);
	}

	/**
	 * Finished-list counterpart of removeDownloadall1: rows and entries go first and a broadcast
	 * is sent, then files are deleted in the background if asked.
	 */
	public void removeDownloadall2(boolean del) throws DbException {
		final List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		list.addAll(downloadInfoList2);
		db.deleteAll(list);
		download.removeAll(list);
		downloadInfoList2 = new ArrayList<DownloadInfo>();
		sendBroadcast();
		if (del) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < list.size(); i++) {
						String file = list.get(i).getFileSavePath();
						File_Utils.deletefile(file);
					}
				}
			}).start();
		}
	}

	/**
	 * Looks in the unfinished list first and falls back to the finished list, always with a
	 * broadcast. The file path is read after the record has been removed from the lists, which
	 * still works because the record object is kept.
	 */
	public void removeDownload(String id, boolean del) throws DbException {
		DownloadInfo downloadInfo = getDownloadInfo1(id);
		if (downloadInfo == null) {
			downloadInfo = getDownloadInfo2(id);
			removeDownload2(downloadInfo, true);
		} else {
			removeDownload1(downloadInfo, true);
		}
		final String file = downloadInfo.getFileSavePath();
		if (del) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					File_Utils.deletefile(file);
				}
			}).start();
		}
	}

	public void removeDownload1(DownloadInfo downloadInfo, boolean rcall)
			throws DbException {
		// Cancels a live transfer first so its callback stops writing progress for a row that is
		// about to be deleted.
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		db.delete(downloadInfo);
		download.remove(downloadInfo);
		// List.remove(Object) matches by equals, so the same record object must be passed that the
		// lists hold.
		downloadInfoList1.remove(downloadInfo);
		Logout.log("removeDownload1");
		if (rcall) {
			sendBroadcast();
		}
	}

	public void removeDownload2(DownloadInfo downloadInfo, boolean rcall)
			throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		db.delete(downloadInfo);
		download.remove(downloadInfo);
		downloadInfoList2.remove(downloadInfo);
		if (rcall) {
			sendBroadcast();
		}
	}

	// 从正在下载列表移到下载完成列表
	public void removeaddDownload(int index) {
		// Moves only in memory: the database row and the full list are untouched, and the next
		// setlist re-splits them by state.
		downloadInfoList2.add(0, downloadInfoList1.get(index));
		downloadInfoList1.remove(index);
	}

	public void stopDownload(int index) throws DbException {
		DownloadInfo downloadInfo = downloadInfoList1.get(index);
		stopDownload(downloadInfo);
	}

	/**
	 * 停止下载
	 * 
	 * @throws DbException
	 */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		// A live handler is cancelled and its onCancelled callback later saves the handler's
		// state. With no handler, or one already cancelled, the state is set to CANCELLED here so
		// the saved row shows it as stopped.
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
		}
		db.saveOrUpdate(downloadInfo);
	}

	/**
	 * 下载全部停止
	 * 
	 * @throws DbException
	 */
	public void stopAllDownload() throws DbException {
		// Same cancel-or-mark rule as stopDownload for each unfinished record, then all of them
		// are saved in one batch.
		for (DownloadInfo downloadInfo : downloadInfoList1) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			} else {
				downloadInfo.setState(HttpHandler.State.CANCELLED);
			}
		}
		db.saveOrUpdateAll(downloadInfoList1);
	}

	/**
	 * 保存下载列表状态
	 * 
	 * @throws DbException
	 */
	public void backupDownloadInfoList() throws DbException {
		// Copies each live handler's current state into its record so that the saved rows match
		// the transfers at this moment. Records without a handler keep their stored state.
		for (DownloadInfo downloadInfo : downloadInfoList1) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
		}
		db.saveOrUpdateAll(downloadInfoList1);
	}

	public int getMaxDownloadThread() {
		return maxDownloadThread;
	}

	public void setMaxDownloadThread(int maxDownloadThread) {
		this.maxDownloadThread = maxDownloadThread;
	}

	/**
	 * Maps HttpHandler.State to an INTEGER column through value() and reads it back with
	 * State.valueOf(int).
	 */
	private class HttpHandlerStateConverter implements
			ColumnConverter<HttpHandler.State> {

		@Override
		public HttpHandler.State getFieldValue(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}

		@Override
		public HttpHandler.State getFieldValue(String fieldStringValue) {
			// The string form is parsed by enum constant name. A null string gives a null state.
			return fieldStringValue == null ? null : HttpHandler.State
					.valueOf(fieldStringValue);
		}

		@Override
		public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
			return fieldValue.value();
		}

		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
	}

	/**
	 * Wraps the caller's callback. Each event first copies the handler's state into the record and
	 * saves it, then forwards the event. Database errors are only logged, so forwarding and
	 * broadcasting still happen.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private RequestCallBack<File> baseCallBack;

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		private DownloadInfo downloadInfo;

		private ManagerCallBack(DownloadInfo downloadInfo,
				RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
			this.downloadInfo = downloadInfo;
		}

		@Override
		public Object getUserTag() {
			// The user tag lives on the wrapped callback, so it is null when there is none.
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack == null)
				return;
			baseCallBack.setUserTag(userTag);
		}

		@Override
		public void onStart() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onStart();
			sendBroadcast();
		}

		@Override
		public void onCancelled() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onCancelled();
			sendBroadcast();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// 服务端文件变大时删除旧文件，进度从头计算
			if (downloadInfo.getFileLength() > 0 && downloadInfo.getFileLength() < total) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						File_Utils.deletefile(downloadInfo.getFileSavePath());
					}
				}).start();
				current = 0;
			}
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			// Saved on every progress tick, and no broadcast is sent here, so listeners read
			// progress through the caller's callback.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onLoading(total, current, isUploading);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onSuccess(responseInfo);
			// Installs on a background thread. setlist then moves the record, now in state
			// SUCCESS, from the unfinished list to the finished list before listeners are told.
			anzhuang(downloadInfo);
			setlist();
			sendBroadcast();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onFailure(error, msg);
			sendBroadcast();
		}

	}

	/**
	 * Besides notifying receivers of the action, it clears App.isupdateapp_brean on every call.
	 */
	public void sendBroadcast() {
		if (mContext != null) {
			Intent intent = new Intent();
			intent.setAction("com.quavanor.assistant.type");
			mContext.sendBroadcast(intent);
			App.isupdateapp_brean = false;
		}
	}
	/**
	 * Sends a separate action and leaves App.isupdateapp_brean unchanged.
	 */
	public void sendBroadcast2() {
		if (mContext != null) {
			Intent intent = new Intent();
			intent.setAction("com.quavanor.assistant.type2");
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 安装应用app package
	 */
	public void anzhuang(final DownloadInfo info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logout.log("install");
				File file = new File(info.getFileSavePath());
				// Installs only when the file exists, is a regular file and is not empty.
				// Otherwise a "file missing" toast is shown.
				if (file != null && file.exists() && file.isFile() && file.length() > 0) {
					boolean b = PackageUtils.installNormal(mContext,
							info.getFileSavePath());
					// The install result only decides whether a failure toast is shown. The
					// record's state is not changed.
					if (!b) {
						showToastOnMainThread("安装失败~！");
					}
				} else {
					showToastOnMainThread("文件不存在~");
				}
			}
		}).start();
	}

	/**
	 * Shows the toast from the main thread, so the install thread can end.
	 */
	private void showToastOnMainThread(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToolUtils.showToast(mContext, text);
			}
		});
	}

	/**
	 * 打开应用
	 * 
	 * @param packageName
	 */
	public void dakai(String packageName) {
		if (mContext != null) {
			try {
				// getLaunchIntentForPackage gives null for a package with no launchable activity.
				// Any exception from the lookup or the start ends in the catch, which shows an
				// "open failed" toast.
				Intent LaunchIntent = mContext.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				mContext.startActivity(LaunchIntent);
			} catch (Exception e) {
				ToolUtils.showToast(mContext, "打开失败~");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the unfinished list outright. The full list is not updated to match, so the next
	 * setlist rebuilds this list from it.
	 */
	public void setDownloadInfoList1(List<DownloadInfo> downloadInfoList1) {
		this.downloadInfoList1 = downloadInfoList1;
	}

	/**
	 * Replaces the finished list with no sync to the full list or the database.
	 */
	public void setDownloadInfoList2(List<DownloadInfo> downloadInfoList2) {
		this.downloadInfoList2 = downloadInfoList2;
	}

}
