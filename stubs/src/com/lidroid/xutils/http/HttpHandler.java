// Replacement for xUtils 2's com.lidroid.xutils.http.HttpHandler, written for this project from the app's calls.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One request made by HttpUtils: it runs the transfer on a pool thread, keeps its State in step
 * with it and posts the callbacks to the main thread. Only HttpUtils creates it.
 */
public class HttpHandler<T> implements Runnable {

	/** Where a request is. value() is what gets stored in the database. */
	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/** The State stored as value; an unknown number reads as FAILURE, so it can be retried. */
		public static State valueOf(int value) {
			for (State state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return FAILURE;
		}
	}

	private static final int MAX_REDIRECTS = 10;
	/**
	 * Fixed here; xUtils paces progress by the callback's rate, 1000 ms by default.
	 */
	private static final long PROGRESS_INTERVAL_MS = 500;

	private final ThreadPoolExecutor pool;
	private final RequestCallBack<T> callBack;
	private final int timeout;

	// send
	private HttpMethod method;
	private String url;
	private RequestParams params;
	private String charset;

	// download
	private String target;
	private boolean autoResume;
	private boolean autoRename;

	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** A text request (HttpUtils.send). */
	public HttpHandler(ThreadPoolExecutor pool, HttpMethod method, String url, RequestParams params, int timeout,
			String charset, RequestCallBack<T> callBack) {
		this.pool = pool;
		this.method = method == null ? HttpMethod.GET : method;
		this.url = url;
		this.params = params == null ? new RequestParams() : params;
		this.timeout = timeout;
		this.charset = charset;
		this.callBack = callBack;
	}

	/** A download into the file target (HttpUtils.download). */
	public HttpHandler(ThreadPoolExecutor pool, String url, String target, boolean autoResume, boolean autoRename,
			int timeout, RequestCallBack<T> callBack) {
		this.pool = pool;
		this.method = HttpMethod.GET;
		this.url = url;
		this.params = new RequestParams();
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.timeout = timeout;
		this.callBack = callBack;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Stops the request: a waiting one never starts, a running one is cut off. The state becomes
	 * CANCELLED and onCancelled follows; no other callback comes after it. Does nothing once the
	 * request has succeeded or failed.
	 */
	public void cancel() {
		synchronized (this) {
			if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
				return;
			}
			cancelled = true;
			state = State.CANCELLED;
		}
		pool.remove(this);
		HttpURLConnection conn = connection;
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception ignored) {
				// the transfer loop stops on the flag anyway
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onCancelled();
			}
		}, true);
	}

	@Override
	public void run() {
		synchronized (this) {
			if (cancelled) {
				return;
			}
			state = State.STARTED;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		}, false);
		boolean done = false;
		try {
			// No retries in this stub; xUtils retries a failed request, three times by default.
			Object result = target != null ? download() : sendText();
			done = true;
			synchronized (this) {
				if (cancelled) {
					return;
				}
				state = State.SUCCESS;
			}
			@SuppressWarnings("unchecked")
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			}, false);
		} catch (Throwable e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
			synchronized (this) {
				if (cancelled) {
					return;
				}
				state = State.FAILURE;
			}
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(error, error.getMessage());
				}
			}, false);
		} finally {
			HttpURLConnection conn = connection;
			connection = null;
			if (conn != null && !done) {
				// frees the socket of an unread or broken reply; a fully read one stays for reuse
				conn.disconnect();
			}
		}
	}

	private String sendText() throws IOException, HttpException {
		boolean post = method == HttpMethod.POST;
		// a GET has no body: its body parameters go in the query string
		String requestUrl = post ? url : appendQuery(url, params.bodyParams);
		HttpURLConnection conn = open(requestUrl, post, 0);
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpException(code, conn.getResponseMessage());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				checkCancelled();
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(bytes.toByteArray(), charset);
	}

	private File download() throws IOException, HttpException {
		File file = new File(target);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		long existing = autoResume && file.isFile() ? file.length() : 0;
		HttpURLConnection conn = open(url, false, existing);
		int code = conn.getResponseCode();
		if (code == 416 && existing > 0) {
			// nothing past the bytes already here: the file is whole
			conn.disconnect();
			progress(existing, existing);
			return file;
		}
		if (code < 200 || code >= 300) {
			throw new HttpException(code, conn.getResponseMessage());
		}
		String acceptRanges = conn.getHeaderField("Accept-Ranges");
		String contentRange = conn.getHeaderField("Content-Range");
		boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL
				&& ("bytes".equalsIgnoreCase(trim(acceptRanges))
						|| (contentRange != null && contentRange.trim().toLowerCase().startsWith("bytes")));
		long length = conn.getContentLengthLong();
		long current = append ? existing : 0;
		long total = length < 0 ? -1 : current + length;
		synchronized (this) {
			checkCancelled();
			state = State.LOADING;
		}
		progress(total, current);
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file, append);
		try {
			byte[] buffer = new byte[8192];
			long last = System.currentTimeMillis();
			int n;
			while ((n = in.read(buffer)) != -1) {
				checkCancelled();
				out.write(buffer, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - last >= PROGRESS_INTERVAL_MS) {
					last = now;
					progress(total, current);
				}
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
		checkCancelled();
		progress(total < 0 ? current : total, current);
		if (autoRename) {
			file = rename(file, conn.getHeaderField("Content-Disposition"));
		}
		return file;
	}

	private void progress(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				// isUploading is always false here, so uploads report no progress; xUtils reports
				// theirs with true.
				callBack.onLoading(total, current, false);
			}
		}, false);
	}

	/** Gives the finished file the name the reply's Content-Disposition carries, if any. */
	private static File rename(File file, String disposition) {
		String name = fileName(disposition);
		if (name == null) {
			return file;
		}
		File renamed = new File(file.getParentFile(), name);
		if (renamed.equals(file)) {
			return file;
		}
		if (renamed.exists()) {
			renamed.delete();
		}
		return file.renameTo(renamed) ? renamed : file;
	}

	private static String fileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		int start = disposition.toLowerCase().indexOf("filename=");
		if (start < 0) {
			return null;
		}
		String name = disposition.substring(start + "filename=".length()).trim();
		if (name.startsWith("\"")) {
			int end = name.indexOf('"', 1);
			name = end > 0 ? name.substring(1, end) : name.substring(1);
		} else {
			int end = name.indexOf(';');
			if (end >= 0) {
				name = name.substring(0, end);
			}
		}
		// only a name, never a path
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
		return name.length() == 0 || name.equals(".") || name.equals("..") ? null : name;
	}

	/**
	 * Connects to url and returns the connection once its reply is not a redirect. Redirects are
	 * followed, also between http and https; after a 301, 302 or 303 a POST goes on as a GET.
	 */
	private HttpURLConnection open(String url, boolean post, long rangeFrom) throws IOException {
		String current = escape(url);
		for (int hops = 0;; hops++) {
			checkCancelled();
			HttpURLConnection conn = (HttpURLConnection) new URL(current).openConnection();
			connection = conn;
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (target != null) {
				// ranges count bytes of the file as stored, so no transparent gzip
				conn.setRequestProperty("Accept-Encoding", "identity");
			}
			if (rangeFrom > 0) {
				conn.setRequestProperty("RANGE", "bytes=" + rangeFrom + "-");
			}
			if (post) {
				writeBody(conn);
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			checkCancelled();
			String location = conn.getHeaderField("Location");
			boolean redirect = code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
			if (!redirect || location == null || hops >= MAX_REDIRECTS) {
				return conn;
			}
			conn.disconnect();
			current = escape(new URL(new URL(current), location).toString());
			if (code != 307 && code != 308) {
				post = false;
			}
		}
	}

	/** Writes the POST body: form-urlencoded fields, or multipart/form-data when a File was added. */
	private void writeBody(HttpURLConnection conn) throws IOException {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (params.files.isEmpty()) {
			byte[] body = encode(params.bodyParams).getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return;
		}
		String boundary = "----xUtilsFormBoundary" + Long.toHexString(System.nanoTime());
		List<Object> parts = new ArrayList<Object>();
		for (String[] param : params.bodyParams) {
			parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (param[1] == null ? "" : param[1]) + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < params.files.size(); i++) {
			File file = params.files.get(i);
			String type = URLConnection.guessContentTypeFromName(file.getName());
			parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params.fileNames.get(i)
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
			parts.add(file);
			parts.add("\r\n".getBytes("UTF-8"));
		}
		parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		long length = 0;
		for (Object part : parts) {
			length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(length);
		OutputStream out = conn.getOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (Object part : parts) {
				if (part instanceof File) {
					InputStream in = new FileInputStream((File) part);
					try {
						int n;
						while ((n = in.read(buffer)) != -1) {
							checkCancelled();
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					out.write((byte[]) part);
				}
			}
		} finally {
			out.close();
		}
	}

	private static String appendQuery(String url, List<String[]> query) throws UnsupportedEncodingException {
		if (query.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + encode(query);
	}

	private static String encode(List<String[]> pairs) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=');
			if (pair[1] != null) {
				sb.append(URLEncoder.encode(pair[1], "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes (as UTF-8) only what may not stand in a URL as it is: spaces, controls,
	 * non-ASCII and a few signs. '&', '=', '?' and existing %XX are left alone.
	 */
	private static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder sb = null;
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			boolean bad = c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0;
			if (bad && sb == null) {
				sb = new StringBuilder(url.substring(0, i));
			}
			if (sb == null) {
				continue;
			}
			if (!bad) {
				sb.append(c);
				continue;
			}
			int end = i + 1;
			if (Character.isHighSurrogate(c) && end < url.length()) {
				end++;
			}
			for (byte b : url.substring(i, end).getBytes("UTF-8")) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			i = end - 1;
		}
		return sb == null ? url : sb.toString();
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	private void checkCancelled() throws InterruptedIOException {
		if (cancelled) {
			throw new InterruptedIOException("cancelled");
		}
	}

	/**
	 * Runs r on the main thread. Unless always is set, r is dropped if the request has been
	 * cancelled by then.
	 */
	private void post(final Runnable r, final boolean always) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (always || !cancelled) {
					r.run();
				}
			}
		});
	}
}
