// Replacement for xUtils 2's com.lidroid.xutils.HttpUtils, written for this project from the app's calls.
package com.lidroid.xutils;


import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP client on java.net.HttpURLConnection. Requests run on background threads and report to
 * their RequestCallBack on the main thread.
 * <p>
 * Text requests (send) and downloads each have one thread pool shared by every HttpUtils, so the
 * pool size set by configRequestThreadPoolSize bounds all requests of that kind together (the
 * download manager's maximum of concurrent downloads); requests beyond it wait in the WAITING state.
 * Keeping the two kinds apart means running downloads never hold up the app's API calls.
 */
public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final int DEFAULT_POOL_SIZE = 3;

	private static final ThreadPoolExecutor SEND_POOL = newPool("xutils-http");
	/**
	 * xUtils 2 runs downloads and text requests in one shared pool; this stub gives each kind its
	 * own.
	 */
	private static final ThreadPoolExecutor DOWNLOAD_POOL = newPool("xutils-download");

	private int timeout;
	private String charset = "UTF-8";
	/** 0 leaves the shared pools as they are. */
	private int poolSize;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	/**
	 * @param connTimeout connect and read timeout in milliseconds
	 */
	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** Connect and read timeout in milliseconds. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** Replies are not cached: every request goes to the server. */
	public HttpUtils configHttpCacheSize(int httpCacheSize) {
		// The size is ignored in this stub; xUtils 2 keeps GET replies in a memory cache of this
		// size.
		return this;
	}

	/** Number of requests of one kind (texts or downloads) that run at the same time. */
	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		this.poolSize = threadPoolSize;
		return this;
	}

	/** Charset the reply text of send is decoded with. */
	public HttpUtils configResponseTextCharset(String charSet) {
		if (charSet != null && charSet.trim().length() > 0) {
			this.charset = charSet;
		}
		return this;
	}

	/**
	 * Sends a GET or POST and hands the reply text to callBack.onSuccess. A URL that holds '&'
	 * parameters with no '?' is sent as it is.
	 */
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		ThreadPoolExecutor pool = pool(SEND_POOL);
		HttpHandler<T> handler = new HttpHandler<T>(pool, method, url, params, timeout, charset, callBack);
		pool.execute(handler);
		return handler;
	}

	/**
	 * Downloads url into the file target.
	 *
	 * @param autoResume when the target already holds part of the file, ask only for the rest and
	 *            append it (if the server serves ranges)
	 * @param autoRename name the finished file after the reply's Content-Disposition, if any
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		ThreadPoolExecutor pool = pool(DOWNLOAD_POOL);
		HttpHandler<File> handler = new HttpHandler<File>(pool, url, target, autoResume, autoRename, timeout, callback);
		pool.execute(handler);
		return handler;
	}

	private ThreadPoolExecutor pool(ThreadPoolExecutor pool) {
		if (poolSize > 0) {
			synchronized (pool) {
				if (poolSize > pool.getMaximumPoolSize()) {
					pool.setMaximumPoolSize(poolSize);
					pool.setCorePoolSize(poolSize);
				} else {
					pool.setCorePoolSize(poolSize);
					pool.setMaximumPoolSize(poolSize);
				}
			}
		}
		return pool;
	}

	private static ThreadPoolExecutor newPool(final String name) {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private int count;

					@Override
					public synchronized Thread newThread(Runnable r) {
						Thread thread = new Thread(r, name + "-" + (++count));
						thread.setDaemon(true);
						return thread;
					}
				});
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}
}
