package com.quavanor.litener;

import com.quavanor.bean.DownloadItemViewHolder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The row side of a download: DownloadManager's ManagerCallBack updates the DownloadInfo first and
 * then calls this, which redraws the row that shows it. The user tag is a
 * WeakReference<DownloadItemViewHolder>, so a row that is gone is simply skipped.
 */
public class DownloadRequestCallBack extends RequestCallBack<File> {

	/**
	 * Redraws the holder from its current DownloadInfo, if the holder still exists.
	 */
	@SuppressWarnings("unchecked")
	private void refreshListItem() {
		Object tag = getUserTag();
		// No tag, or a tag of another type, means there is no row to redraw.
		if (!(tag instanceof WeakReference)) {
			return;
		}
		// get() is null once the holder has been collected; instanceof then fails and nothing is
		// drawn.
		Object holder = ((WeakReference<DownloadItemViewHolder>) tag).get();
		if (holder instanceof DownloadItemViewHolder) {
			((DownloadItemViewHolder) holder).refresh();
		}
	}

	@Override
	public void onStart() {
		refreshListItem();
	}

	/**
	 * Fires on every progress step, so refresh() runs often and should stay cheap.
	 */
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		refreshListItem();
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		refreshListItem();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		refreshListItem();
	}

	@Override
	public void onCancelled() {
		refreshListItem();
	}
}
