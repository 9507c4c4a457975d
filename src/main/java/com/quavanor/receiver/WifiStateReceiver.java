/*
 * Pauses and resumes downloads as Wi-Fi connectivity changes. When the network state becomes
 * DISCONNECTED, active downloads in the manager's first list are stopped. Any other state resumes
 * waiting, running or cancelled ones.
 */
package com.quavanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * <p>
 * Title:WifiStateReceiver
 * </p>
 */
public class WifiStateReceiver extends BroadcastReceiver {

	private DownloadManager downloadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

			// Fetched fresh on every broadcast. If it is null, `isstop` does nothing.
			downloadManager = DownloadService.getDownloadManager(context);

			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Only DISCONNECTED stops downloads. Intermediate states such as CONNECTING already
			// count as a resume.
			if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
				isstop(false);

			} else {

				isstop(true);
			}
		}
	}

	/**
	 * 是否自动下载
	 * @param state
	 */
	public void isstop(boolean state) {
		if (downloadManager != null && downloadManager.getDownloadInfoListCount1() > 0) {
			for (int i = 0; i < downloadManager.getDownloadInfoListCount1(); i++) {
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo1(i);
				set_dowload(downloadInfo, state);
			}

		}

	}

	/**
	 * Downloads in WAITING, STARTED or LOADING are stopped on disconnect. On reconnect they are
	 * resumed only if they have no handler. CANCELLED downloads are resumed on reconnect and never
	 * stopped. Downloads in any other state are left untouched.
	 */
	private void set_dowload(DownloadInfo downloadInfo, boolean state) {
		switch (downloadInfo.getState()) {
		case WAITING:
		case STARTED:
		case LOADING:
			try {
				if (state) {
					if (downloadInfo.getHandler() == null) {
						downloadManager.resumeDownload(downloadInfo, null);
					}
				} else {

					downloadManager.stopDownload(downloadInfo);

				}
			} catch (DbException ex) {
				LogUtils.e(ex.getMessage(), ex);
			}
			break;
		case CANCELLED:
			if (state) {
				try {
					downloadManager.resumeDownload(downloadInfo, null);
				} catch (DbException ex) {
					LogUtils.e(ex.getMessage(), ex);
				}
			}
			break;
		default:
			break;
		}

	}

}
