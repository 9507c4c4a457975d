// Part of the stand-in for the app's own server, written for this project: the /v3/user
// endpoints of devices and accounts (start-up check, device record, sign-in, profile, install
// reports, share log).
package com.quavanor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users are found by u_id; a WeChat sign-in registers one per oauth_token (the unionid). sign is
 * accepted as sent.
 */
class Users {

	/** One entry of new_install_json (the app's Pagerinfo). */
	static class Installed {
		String appid;
		String time;
	}

	private final State state;

	Users(State state) {
		this.state = state;
	}

	void register(StubServer s) {
		s.route("user/register", this::register);
		s.route("user/update", this::update);
		s.route("user/collect", this::collect);
		s.route("user/login", this::login);
		s.route("user/updateinfo", this::updateinfo);
		s.route("user/userinfo", this::userinfo);
		s.route("user/new_install", this::newInstall);
		s.route("user/new_install_json", this::newInstallJson);
		s.route("user/callback", this::callback);
	}

	/** Records the device and answers the update check. */
	Object register(Req r) {
		State.Device d = state.device(r.get("phone_code"));
		if (d != null) {
			d.phone_sim = r.get("phone_sim");
			d.channel_code = r.get("channel_code");
		}
		return update(r);
	}

	/** The app's newest version (update.json) and the address of its APK. */
	Object update(Req r) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("vnum", state.update.vnum);
		data.put("vcode", state.update.vcode);
		data.put("vmsg", state.update.vmsg);
		data.put("vurl", r.base() + "/download?appid=-1");
		return Reply.ok("获取成功", data);
	}

	/** The device's hardware ids. */
	Object collect(Req r) {
		State.Device d = state.device(r.get("phone_code"));
		if (d == null) {
			return Reply.fail("104", "缺少设备号");
		}
		d.mac = r.get("mac");
		d.imei = r.get("imei");
		d.uuid = r.get("uuid");
		d.serialnum = r.get("serialnum");
		d.phone_sim = r.get("phone_sim");
		return Reply.ok("提交成功", null);
	}

	/** WeChat sign-in: the first login of an oauth_token registers the user with its profile. */
	Object login(Req r) {
		String token = r.opt("oauth_token");
		if (token == null) {
			return Reply.fail("104", "登录失败");
		}
		State.User u = null;
		for (State.User x : state.users.values()) {
			if (token.equals(x.oauth_token)) {
				u = x;
			}
		}
		if (u == null) {
			u = new State.User();
			u.u_id = String.valueOf(state.nextUid++);
			u.oauth_token = token;
			u.nickname = r.get("nickname");
			u.sex = "2".equals(r.get("sex")) ? "2" : "1";
			u.headimg = Req.none(r.get("avatar")) ? Media.image(r, "avatar", u.u_id) : r.get("avatar");
			u.dressimg = Media.image(r, "dress", "default");
			state.users.put(u.u_id, u);
		}
		u.phone_code = r.get("phone_code");
		State.Device d = state.device(u.phone_code);
		if (d != null) {
			d.phone_sim = r.get("phone_sim");
			d.channel_code = r.get("channel_code");
		}
		return Reply.ok("登录成功", u);
	}

	/** Changes one thing (nickname, sex, headimg, dressimg, or default=1 for the default dress). */
	Object updateinfo(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		if (r.get("nickname") != null) {
			String name = r.get("nickname").trim();
			if (name.isEmpty()) {
				return Reply.fail("104", "昵称不能为空");
			}
			u.nickname = name;
		}
		if (r.get("sex") != null) {
			if (!"1".equals(r.get("sex")) && !"2".equals(r.get("sex"))) {
				return Reply.fail("104", "性别无效");
			}
			u.sex = r.get("sex");
		}
		if (r.files.containsKey("headimg")) {
			u.headimg = store(r, r.files.get("headimg"));
		}
		if (r.files.containsKey("dressimg")) {
			u.dressimg = store(r, r.files.get("dressimg"));
		}
		if ("1".equals(r.get("default"))) {
			u.dressimg = Media.image(r, "dress", "default");
		}
		return Reply.ok("修改成功", u);
	}

	Object userinfo(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		return u == null ? Reply.fail("104", "用户不存在") : Reply.ok("获取成功", u);
	}

	/** An install of a downloaded app: its count goes up and the device holds it. */
	Object newInstall(Req r) {
		if (!install(r.get("appid"), r.get("phone_code"), Catalogue.now())) {
			return Reply.fail("104", "应用不存在");
		}
		Map<String, Object> out = Reply.ok("提交成功", null);
		out.put("appid", r.get("appid"));
		return out;
	}

	/** Install reports the app kept while offline: json=[{appid,time}]. */
	Object newInstallJson(Req r) {
		List<Installed> list;
		try {
			list = new Gson().fromJson(r.get("json"), new TypeToken<List<Installed>>() {}.getType());
		} catch (JsonParseException e) {
			list = null;
		}
		if (list == null) {
			return Reply.fail("104", "参数错误");
		}
		for (Installed i : list) {
			if (i != null) {
				install(i.appid, r.get("phone_code"), i.time);
			}
		}
		return Reply.ok("提交成功", null);
	}

	/** A share: type, appid (may be "null") and form (1 QQ, 3 Qzone, 4 WeChat, 5 Weibo). */
	Object callback(Req r) {
		State.Share s = new State.Share();
		s.phone_code = r.get("phone_code");
		s.type = r.get("type");
		s.appid = r.opt("appid");
		s.form = r.get("form");
		s.time = Catalogue.now();
		state.shares.add(s);
		return Reply.ok("分享成功", null);
	}

	private boolean install(String appid, String phone_code, String time) {
		State.App a = appid == null ? null : state.apps.get(appid);
		if (a == null) {
			return false;
		}
		a.appnum++;
		State.Device d = state.device(phone_code);
		if (d != null) {
			d.installed.put(a.packagename, a.versionCode);
		}
		State.Install i = new State.Install();
		i.appid = appid;
		i.phone_code = phone_code;
		i.time = time;
		state.installs.add(i);
		return true;
	}

	/** Keeps an uploaded image and answers its address. */
	private String store(Req r, Req.Part p) {
		String ext = p.filename == null ? "" : p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase();
		ext = ext.equals("png") ? "png" : "jpg";
		String name = (state.uploads.size() + 1) + "." + ext;
		State.Upload u = new State.Upload();
		u.type = "image/" + (ext.equals("png") ? "png" : "jpeg");
		u.bytes = p.bytes;
		state.uploads.put(name, u);
		return r.base() + "/upload/" + name;
	}
}
