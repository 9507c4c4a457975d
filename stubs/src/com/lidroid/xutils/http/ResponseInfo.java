// Replacement for xUtils 2's com.lidroid.xutils.http.ResponseInfo, written for this project from the app's calls.
package com.lidroid.xutils.http;

/**
 * What a successful request hands to RequestCallBack.onSuccess: the reply text for send, the
 * written File for download.
 */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
