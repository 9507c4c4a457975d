// Part of the stand-in for the app's own server, written for this project: one parsed request.
package com.quavanor.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request as the app sends it: the path up to the first '&amp;' (the app appends "&amp;k=v" to
 * paths that have no '?'), and the parameters from the rest of the path, the query string and the
 * body (form-urlencoded or multipart/form-data), later ones winning.
 */
public class Req {

	/** A file part of a multipart body. */
	public static class Part {
		public String filename;
		public byte[] bytes;
	}

	public final HttpExchange exchange;
	public final String method;
	/** The path without the parameters appended to it. */
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Part> files = new HashMap<String, Part>();

	Req(HttpExchange ex) throws IOException {
		exchange = ex;
		method = ex.getRequestMethod();
		String raw = ex.getRequestURI().getRawPath();
		int amp = raw.indexOf('&');
		path = decode(amp < 0 ? raw : raw.substring(0, amp));
		if (amp >= 0) {
			form(raw.substring(amp + 1));
		}
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The parameter, or null when absent. */
	public String get(String name) {
		return params.get(name);
	}

	/** The parameter, or null for absent, "", "null" or "0" (the app's ways of saying none). */
	public String opt(String name) {
		String v = params.get(name);
		return none(v) ? null : v;
	}

	/** An integer parameter, or {@code def} when it is none or not a number. */
	public int num(String name, int def) {
		try {
			String v = opt(name);
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The address the app reached this server at, e.g. "http://127.0.0.1:8080". */
	public String base() {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	public static boolean none(String v) {
		return v == null || v.isEmpty() || "null".equals(v) || "0".equals(v);
	}

	private void form(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + 4;
			int to = next - 2; // CRLF before the next boundary
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (name != null) {
				if (filename != null) {
					Part p = new Part();
					p.filename = filename;
					p.bytes = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
					files.put(name, p);
				} else {
					params.put(name, new String(body, from, Math.max(0, to - from), StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
