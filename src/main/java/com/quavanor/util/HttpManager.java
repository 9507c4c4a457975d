/*
 * Wraps one shared xUtils HttpUtils instance, which is configured once in a static block, and
 * routes all GET, POST and file download requests through it. Each request method returns the
 * library's HttpHandler, which a caller can keep to cancel the request, or null when nothing was
 * sent. The pool size of 5 limits how many requests run at the same time across the whole app.
 */
package com.quavanor.util;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

public class HttpManager {
	private static final int MAX_CONN_TIMEOUT = 10000;
	/**
	 * The 10000 ms value is given here and set again through configTimeout in the static block
	 * below.
	 */
	public static final HttpUtils httpUtils = new HttpUtils(MAX_CONN_TIMEOUT);
	static{
		httpUtils.configTimeout(MAX_CONN_TIMEOUT);
		httpUtils.configHttpCacheSize(5);
		//设置最大并发线程
		httpUtils.configRequestThreadPoolSize(5);
		httpUtils.configResponseTextCharset("UTF-8");
	}

	/**
	 * A null params is replaced with an empty RequestParams before sending. Any method other than
	 * GET or POST sends nothing and returns null.
	 */
	public static HttpHandler<String> requestAction(HttpMethod method, RequestParams params, String url, RequestCallBack<String> callBack) {
		HttpHandler<String> httpHandler = null;
		if (params == null) {
			params = new RequestParams();
		}
		switch (method) {
			case GET:
				httpHandler = httpUtils.send(HttpMethod.GET, url, params, callBack);
				break;
			case POST:
				httpHandler = httpUtils.send(HttpMethod.POST, url, params, callBack);
				break;
		}
		return httpHandler;
	}

	public static HttpHandler<String> http(HttpMethod method, RequestParams params, String url, RequestCallBack<String> callBack) {
		return requestAction(method, params,  url, callBack);
	}
	
	public static HttpHandler<String> get(RequestParams params, String url, RequestCallBack<String> callBack) {
		return requestAction( HttpMethod.GET, params,  url, callBack);
	}

	public static HttpHandler<String> post(RequestParams params, String url, RequestCallBack<String> callBack) {
		return requestAction( HttpMethod.POST, params,  url, callBack);
	}

	public static HttpHandler<File> download(String url,String target,RequestCallBack<File> callback) {
		return requestDownloadAction(url, target, callback);
	}
	
	/**
	 * Returns null without a request when url is null or empty. In xUtils the two true flags turn
	 * on auto-resume of a partial target file and auto-rename from the server's file name.
	 */
	public static HttpHandler<File> requestDownloadAction(String url,String target,RequestCallBack<File> callback) {
		HttpHandler<File> httpHandler = null;
		if (!TextUtils.isEmpty(url)){
			httpHandler = httpUtils.download(url, target, true, true, callback);
		}
		return httpHandler;
	}
}
