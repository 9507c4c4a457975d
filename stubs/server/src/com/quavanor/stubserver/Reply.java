// Part of the stand-in for the app's own server, written for this project: the reply envelope
// and the two kinds of paging the app uses.
package com.quavanor.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Replies are {"status":"200","info":"…","data":…}: status is a string, "103" means an empty or
 * past-the-end page, and info is always present (the app toasts it on other statuses).
 */
public final class Reply {

	/** A reply that is not JSON (for example a web page); the dispatcher writes it as is. */
	public record Raw(String type, byte[] body) {
	}

	private Reply() {
	}

	/** The envelope; {@code data} is left out when null. Add more top-level keys with put. */
	public static Map<String, Object> of(String status, String info, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("info", info);
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	public static Map<String, Object> ok(String info, Object data) {
		return of("200", info, data);
	}

	public static Map<String, Object> fail(String status, String info) {
		return of(status, info, null);
	}

	/**
	 * Page {@code page} (from 1) of {@code size} items as {info:[…],totalPages,nowPages}; status
	 * 103 with an empty page past the end.
	 */
	public static <T> Map<String, Object> page(List<T> all, int page, int size,
			Function<T, Object> item) {
		int total = (all.size() + size - 1) / size;
		page = Math.max(page, 1);
		List<Object> info = new ArrayList<Object>();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			info.add(item.apply(all.get(i)));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("info", info);
		data.put("totalPages", total);
		data.put("nowPages", page);
		return info.isEmpty() ? of("103", "没有更多了", data) : ok("获取成功", data);
	}

	/**
	 * The items of {@code newestFirst} that come after the cursor (items whose id is below it), at
	 * most {@code size}; a none cursor starts at the top. Status 103 with [] when nothing is left.
	 */
	public static <T> Map<String, Object> after(List<T> newestFirst, ToLongFunction<T> id,
			String cursor, int size, Function<T, Object> item) {
		long below = Long.MAX_VALUE;
		if (!Req.none(cursor)) {
			try {
				below = Long.parseLong(cursor.trim());
			} catch (NumberFormatException e) {
				below = Long.MIN_VALUE;
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (T t : newestFirst) {
			if (data.size() < size && id.applyAsLong(t) < below) {
				data.add(item.apply(t));
			}
		}
		return data.isEmpty() ? of("103", "没有更多了", data) : ok("获取成功", data);
	}
}
