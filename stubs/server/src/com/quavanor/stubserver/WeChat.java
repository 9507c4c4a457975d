// Stand-in for WeChat's sign-in web API (the two calls UrlUtils.getAccess_token makes), written
// for this project and served by the stub server; no WeChat server is reached.
package com.quavanor.stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * /sns/oauth2/access_token turns an auth code (any text the SDK stand-in issued, usable once) into
 * an access token and openid of a new generated user; /sns/userinfo answers that user's profile.
 * Errors are WeChat's {"errcode":…,"errmsg":…}.
 */
class WeChat {

	private final State state;

	WeChat(State state) {
		this.state = state;
	}

	void register(StubServer s) {
		s.route("sns/oauth2/access_token", this::accessToken);
		s.route("sns/userinfo", this::userinfo);
	}

	Object accessToken(Req r) {
		String code = r.get("code");
		if (code == null || code.isEmpty()) {
			return error(40029, "invalid code");
		}
		if (state.usedCodes.contains(code)) {
			return error(40163, "code been used");
		}
		state.usedCodes.add(code);
		int n = state.wxTokens.size() + 1;
		// Each code here makes a new user with fresh random openid and unionid, unlike WeChat,
		// which answers the same ones for the same user.
		State.WxUser u = new State.WxUser();
		u.openid = "o" + hex();
		u.unionid = "u" + hex();
		u.nickname = "微信用户" + n;
		u.sex = n % 2 == 1 ? 1 : 2;
		u.headimgurl = Media.image(r, "avatar", "wx" + n);
		u.access_token = hex() + hex();
		state.wxTokens.put(u.access_token, u);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("access_token", u.access_token);
		m.put("expires_in", 7200);
		m.put("refresh_token", hex());
		m.put("openid", u.openid);
		m.put("scope", "snsapi_userinfo");
		m.put("unionid", u.unionid);
		return m;
	}

	Object userinfo(Req r) {
		State.WxUser u = state.wxTokens.get(r.get("access_token"));
		if (u == null) {
			return error(40014, "invalid access_token");
		}
		if (!u.openid.equals(r.get("openid"))) {
			return error(40003, "invalid openid");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("openid", u.openid);
		m.put("nickname", u.nickname);
		m.put("sex", u.sex);
		m.put("language", "zh_CN");
		m.put("city", "");
		m.put("province", "");
		m.put("country", "CN");
		m.put("headimgurl", u.headimgurl);
		m.put("privilege", List.of());
		m.put("unionid", u.unionid);
		return m;
	}

	private static Map<String, Object> error(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("errcode", code);
		m.put("errmsg", msg);
		return m;
	}

	private static String hex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
