// Replacement for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack, written for this project from the app's calls.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the outcome of a request made by HttpUtils. Every method runs on the main thread.
 */
public abstract class RequestCallBack<T> {

	private Object userTag;

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	/** The request has left the queue and is being sent. */
	public void onStart() {
	}

	/**
	 * Download progress in bytes. total is -1 when the server does not tell the length.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** The request was cancelled through its HttpHandler. */
	public void onCancelled() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
