// Part of the stand-in for the app's own server, written for this project: the catalogue
// endpoints (/index.php?m=gc&c=market&a=X and /gc/market/X), which need no login.
package com.quavanor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists, details, reviews, search and gift packs. App rows carry the asking device's is_install and
 * is_update, taken from the installed list it last posted to checkversion and its install reports.
 */
class Catalogue {

	/** One entry of checkversion's appinfo (the app's Package_info). */
	static class Pkg {
		String packagename;
		String appname;
		String versionName;
		int versionCode;
	}

	private final State state;

	Catalogue(State state) {
		this.state = state;
	}

	void register(StubServer s) {
		s.route("market/advert", this::advert);
		s.route("market/secondcate", this::secondcate);
		s.route("market/applyscate", this::applyscate);
		s.route("market/advertimg", this::advertimg);
		s.route("market/authrecommend", this::authrecommend);
		s.route("market/checkversion", this::checkversion);
		s.route("market/applysdetail", this::detail);
		s.route("market/getapplysinfo", this::detail);
		s.route("market/commentlist", this::commentlist);
		s.route("market/subcomment", this::subcomment);
		s.route("market/getbyname", this::getbyname);
		s.route("market/search", this::search);
		s.route("market/selectgift", this::selectgift);
		s.route("market/getgiftcode", this::getgiftcode);
		s.route("market/add_ticket", this::addTicket);
	}

	/** Home (rm, qxw, nan, nv), recommended (yytj, yxtj) and ranking (yy, yx, by installs) lists. */
	Object advert(Req r) {
		String key = r.get("keys");
		List<State.App> apps = apps(key);
		if ("yy".equals(key) || "yx".equals(key)) {
			apps.sort(Comparator.comparingInt((State.App a) -> a.appnum).reversed());
		}
		State.Device d = state.devices.get(r.get("userid"));
		return Reply.page(apps, r.num("page", 1), r.num("size", 20), a -> item(a, d, r));
	}

	/** Apps of a sub-category, or of all sub-categories of a parent category. */
	Object secondcate(Req r) {
		String sid = r.get("sid");
		List<State.App> apps = new ArrayList<State.App>();
		for (State.App a : state.apps.values()) {
			State.Category c = state.parentOf(a.sid);
			if (a.sid.equals(sid) || c != null && c.ids.equals(sid)) {
				apps.add(a);
			}
		}
		State.Device d = state.devices.get(r.get("userid"));
		return Reply.page(apps, r.num("page", 1), r.num("size", 10), a -> item(a, d, r));
	}

	/** Categories of pid 1 (apps) or 2 (games) with their sub-categories. */
	Object applyscate(Req r) {
		List<Object> data = new ArrayList<Object>();
		for (State.Category c : state.categories) {
			if (c.pid.equals(r.get("pid"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("ids", c.ids);
				m.put("catenames", c.catenames);
				m.put("cateimg", Media.image(r, "cate", c.ids));
				m.put("color", c.color);
				m.put("applyscate", c.applyscate);
				data.add(m);
			}
		}
		return list(data);
	}

	Object advertimg(Req r) {
		List<Object> data = new ArrayList<Object>();
		for (State.Banner b : state.banners) {
			State.App a = state.apps.get(b.appid);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("appid", b.appid);
			m.put("yytimg", Media.image(r, "banner", b.appid));
			m.put("imgname", b.imgname);
			m.put("genre", a.genre);
			m.put("paystatus", Integer.parseInt(a.paystatus));
			data.add(m);
		}
		return list(data);
	}

	Object authrecommend(Req r) {
		State.Device d = state.devices.get(r.get("userid"));
		List<Object> data = new ArrayList<Object>();
		for (State.App a : apps("authrecommend")) {
			data.add(item(a, d, r));
		}
		return list(data);
	}

	/**
	 * Takes the device's installed list (appinfo) as its new snapshot and answers the catalogue
	 * apps it holds at a lower version code.
	 */
	Object checkversion(Req r) {
		List<Pkg> pkgs;
		try {
			pkgs = new Gson().fromJson(r.get("appinfo"), new TypeToken<List<Pkg>>() {}.getType());
		} catch (JsonParseException e) {
			pkgs = null;
		}
		if (pkgs == null) {
			return Reply.fail("104", "参数错误");
		}
		State.Device d = state.device(r.get("userid"));
		if (d == null) {
			d = new State.Device();
		}
		d.installed.clear();
		for (Pkg p : pkgs) {
			if (p != null && p.packagename != null) {
				d.installed.put(p.packagename, p.versionCode);
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (State.App a : state.apps.values()) {
			if (isUpdate(a, d)) {
				data.add(item(a, d, r));
			}
		}
		return list(data);
	}

	/** applysdetail and getapplysinfo: one app with its screenshots and related apps. */
	Object detail(Req r) {
		State.App a = state.apps.get(r.get("applyid"));
		if (a == null) {
			return Reply.fail("104", "应用不存在");
		}
		State.Device d = state.devices.get(r.get("userid"));
		Map<String, Object> m = item(a, d, r);
		m.put("description", a.description);
		m.put("version", a.versionName);
		m.put("update_time", a.update_time);
		m.put("tel_request", a.tel_request);
		m.put("fromweb", a.fromweb);
		m.put("seeauth", a.seeauth);
		m.put("tags", a.tags);
		List<String> small = new ArrayList<String>(), large = new ArrayList<String>();
		for (int i = 1; i <= a.shots; i++) {
			small.add(Media.image(r, "shot", a.appid + "-" + i));
			large.add(Media.image(r, "shotl", a.appid + "-" + i));
		}
		m.put("appimg", small);
		m.put("appimgs", large);
		List<State.App> same = new ArrayList<State.App>();
		for (State.App o : state.apps.values()) {
			if (o != a && o.genre == a.genre) {
				same.add(o);
			}
		}
		same.sort(Comparator.comparingInt((State.App o) -> o.appnum).reversed());
		List<Object> recom = new ArrayList<Object>();
		for (State.App o : same.subList(0, Math.min(4, same.size()))) {
			recom.add(item(o, d, r));
		}
		m.put("data_recom", recom);
		return Reply.ok("获取成功", m);
	}

	/** Reviews, newest first, with the score and the share of each star count (5 stars first). */
	Object commentlist(Req r) {
		State.App a = state.apps.get(r.get("applyid"));
		if (a == null) {
			return Reply.fail("104", "应用不存在");
		}
		List<State.Comment> all = new ArrayList<State.Comment>();
		for (State.Comment c : state.comments) {
			if (c.appid.equals(a.appid)) {
				all.add(c);
			}
		}
		int page = Math.max(1, r.num("page", 1)), size = r.num("size", 10);
		int total = (all.size() + size - 1) / size;
		if (page > 1 && page > total) {
			return Reply.fail("103", "没有更多评论了");
		}
		List<Object> comment = new ArrayList<Object>();
		for (State.Comment c : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("content", c.content);
			m.put("author_name", c.author_name);
			m.put("time", c.time);
			m.put("comment_lever", c.lever + ".0");
			comment.add(m);
		}
		int sum = 0;
		for (int n : a.ratings) {
			sum += n;
		}
		StringBuilder lever = new StringBuilder();
		for (int n : a.ratings) {
			lever.append(lever.length() == 0 ? "" : ",").append(sum == 0 ? 0 : Math.round(n * 100f / sum)).append('%');
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("count", all.size());
		data.put("listRows", size);
		data.put("nowPages", page);
		data.put("totalPages", total);
		data.put("info", Map.of("score", score(a)));
		data.put("lever", lever.toString());
		data.put("comment", comment);
		return Reply.ok("获取成功", data);
	}

	/** A review: lever "1.0".."5.0" counts towards the score, content is listed first. */
	Object subcomment(Req r) {
		State.App a = state.apps.get(r.get("applyid"));
		if (a == null) {
			return Reply.fail("104", "应用不存在");
		}
		String content = r.get("content") == null ? "" : r.get("content").trim();
		if (content.isEmpty()) {
			return Reply.fail("104", "评论内容不能为空");
		}
		int lever;
		try {
			lever = (int) Math.round(Double.parseDouble(r.get("lever")));
		} catch (NullPointerException | NumberFormatException e) {
			lever = 0;
		}
		if (lever < 1 || lever > 5) {
			return Reply.fail("104", "请选择评分");
		}
		State.Comment c = new State.Comment();
		c.appid = a.appid;
		c.content = content;
		c.lever = lever;
		String author = r.get("author_name");
		c.author_name = author == null || author.isEmpty() ? "游客" : author;
		c.time = now();
		state.comments.add(0, c);
		a.ratings[5 - lever]++;
		return Reply.ok("评论成功", null);
	}

	/** Hot search tags, a page at a time. */
	Object getbyname(Req r) {
		return Reply.page(apps("hot"), r.num("page", 1), 6, a -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("appid", a.appid);
			m.put("appname", a.appname);
			m.put("paystatus", a.paystatus);
			m.put("genre", a.genre);
			return m;
		});
	}

	/** Apps and games whose name contains the keyword, ignoring case. */
	Object search(Req r) {
		String key = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase(Locale.ROOT);
		if (key.isEmpty()) {
			return Reply.of("103", "请输入关键字", new ArrayList<Object>());
		}
		State.Device d = state.devices.get(r.get("userid"));
		List<Object> data = new ArrayList<Object>();
		for (State.App a : state.apps.values()) {
			if (a.appname.toLowerCase(Locale.ROOT).contains(key)) {
				data.add(item(a, d, r));
			}
		}
		return data.isEmpty() ? Reply.of("103", "没有找到相关应用", data) : Reply.ok("搜索成功", data);
	}

	/** An app's gift packs; is_get and code are this device's claim. */
	Object selectgift(Req r) {
		State.App a = state.apps.get(r.get("applyid"));
		if (a == null) {
			return Reply.fail("104", "应用不存在");
		}
		String device = r.get("userid");
		List<Object> data = new ArrayList<Object>();
		for (State.Gift g : state.gifts.values()) {
			if (g.appid.equals(a.appid)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("giftid", g.giftid);
				m.put("giftname", g.giftname);
				m.put("giftcate", g.giftcate);
				m.put("details", g.details);
				m.put("payways", g.payways);
				m.put("gift_num", g.gift_num);
				m.put("lastnum", g.codes.size());
				m.put("end_time", g.end_time);
				String code = device == null ? null : g.claims.get(device);
				m.put("is_get", code == null ? 0 : 1);
				m.put("code", code == null ? "" : code);
				data.add(m);
			}
		}
		Map<String, Object> out = Reply.of(data.isEmpty() ? "103" : "200",
				data.isEmpty() ? "暂无礼包" : "获取成功", data);
		out.put("appinfo", item(a, state.devices.get(device), r));
		return out;
	}

	/** Claims a code: it leaves the pool, one per device; 105 = already claimed, 106 = none left. */
	Object getgiftcode(Req r) {
		State.Gift g = state.gifts.get(r.num("giftid", -1));
		if (g == null) {
			return Reply.fail("104", "礼包不存在");
		}
		String device = r.opt("userid");
		if (device == null) {
			return Reply.fail("104", "无法识别设备");
		}
		if (g.claims.containsKey(device)) {
			return Reply.fail("105", "您已领取过该礼包");
		}
		if (g.end_time > 0 && g.end_time * 1000 < System.currentTimeMillis()) {
			return Reply.fail("106", "礼包已过期");
		}
		if (g.codes.isEmpty()) {
			return Reply.fail("106", "礼包已领完");
		}
		String code = g.codes.remove(0);
		g.claims.put(device, code);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("lastnum", g.codes.size());
		data.put("code", code);
		return Reply.ok("领取成功", data);
	}

	/** Apps that earn lucky draws when opened, newest first, paged by the last row's id. */
	Object addTicket(Req r) {
		List<State.App> apps = apps("add_ticket");
		apps.sort(Comparator.comparingInt((State.App a) -> a.id).reversed());
		State.Device d = state.devices.get(r.get("phone_code"));
		return Reply.after(apps, a -> a.id, r.get("id"), r.num("size", 10), a -> item(a, d, r));
	}

	/** An app row (the app's App_brean) as seen by device {@code d} (may be null). */
	Map<String, Object> item(State.App a, State.Device d, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("appid", a.appid);
		m.put("id", String.valueOf(a.id));
		m.put("appname", a.appname);
		m.put("applogo", Media.image(r, "logo", a.appid));
		m.put("appnum", String.valueOf(a.appnum));
		m.put("appsize", String.valueOf(size(a)));
		m.put("appurl", r.base() + "/download?appid=" + a.appid);
		m.put("tagline", a.tagline);
		m.put("packagename", a.packagename);
		m.put("score", score(a));
		m.put("catename", state.catename(a.sid));
		m.put("paystatus", a.paystatus);
		m.put("genre", a.genre);
		m.put("is_update", isUpdate(a, d) ? 1 : 0);
		m.put("is_install", d != null && d.installed.containsKey(a.packagename) ? 1 : 0);
		m.put("renew_status", 0);
		m.put("type", 0);
		return m;
	}

	static boolean isUpdate(State.App a, State.Device d) {
		Integer v = d == null ? null : d.installed.get(a.packagename);
		return v != null && v < a.versionCode;
	}

	/** The mean of the ratings, one decimal, e.g. "4.5"; "0.0" without ratings. */
	static String score(State.App a) {
		int n = 0, sum = 0;
		for (int i = 0; i < 5; i++) {
			n += a.ratings[i];
			sum += a.ratings[i] * (5 - i);
		}
		return String.format(Locale.ROOT, "%.1f", n == 0 ? 0f : (float) sum / n);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
	}

	private static long size(State.App a) {
		try {
			return Files.size(a.apk);
		} catch (IOException e) {
			return 0;
		}
	}

	/** The apps of a seeded list, in its order. */
	private List<State.App> apps(String key) {
		List<State.App> out = new ArrayList<State.App>();
		for (String id : state.lists.getOrDefault(key, List.of())) {
			State.App a = state.apps.get(id);
			if (a != null) {
				out.add(a);
			}
		}
		return out;
	}

	private static Map<String, Object> list(List<Object> data) {
		return data.isEmpty() ? Reply.of("103", "暂无数据", data) : Reply.ok("获取成功", data);
	}
}
