// Part of the stand-in for the app's own server, written for this project: a user's works (the
// catalogue apps whose author the user is): /v3/user/works, deleteworks, workscount and the two
// share pages /v3/wap/works_show and /v3/wap/works_list.
package com.quavanor.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Works are listed newest first (by the app's id) and paged by the last row's id. The pages are
 * plain HTML with a link the app opens (quavanor://app?applyid=A&amp;genre=G); each hit counts as
 * a visit of the owner (visit_record): the link's phone_code names the sharer, not the visitor.
 */
class Works {

	private final State state;
	private final Catalogue catalogue;

	Works(State state) {
		this.state = state;
		catalogue = new Catalogue(state);
	}

	void register(StubServer s) {
		s.route("user/works", this::works);
		s.route("user/deleteworks", this::deleteworks);
		s.route("user/workscount", this::workscount);
		s.route("wap/works_show", this::worksShow);
		s.route("wap/works_list", this::worksList);
	}

	/** With type=1 the first page starts with the header card: the newest work, again. */
	Object works(Req r) {
		List<State.App> list = works(r.get("u_id"));
		Map<String, Object> out = Reply.after(list, a -> a.id, r.get("id"), r.num("size", 10),
				a -> catalogue.item(a, null, r));
		if ("1".equals(r.get("type")) && Req.none(r.get("id")) && !list.isEmpty()) {
			@SuppressWarnings("unchecked")
			List<Object> data = (List<Object>) out.get("data");
			data.add(0, catalogue.item(list.get(0), null, r));
		}
		return out;
	}

	/** Takes the app off the user's works. */
	Object deleteworks(Req r) {
		State.App a = state.apps.get(r.get("appid"));
		if (a == null || a.author == null || !a.author.equals(r.get("u_id"))) {
			return Reply.fail("104", "作品不存在");
		}
		a.author = null;
		Accounts.refresh(state);
		return Reply.ok("删除成功", null);
	}

	Object workscount(Req r) {
		if (!state.users.containsKey(r.get("u_id"))) {
			return Reply.fail("104", "用户不存在");
		}
		return Reply.ok("获取成功", String.valueOf(works(r.get("u_id")).size()));
	}

	/** One app's page; uid (the sharer, else the author) gets the visit. */
	Object worksShow(Req r) {
		State.App a = state.apps.get(r.get("appid"));
		if (a == null) {
			return page("作品不存在", "<p>作品不存在</p>");
		}
		String owner = r.opt("uid") != null ? r.get("uid") : a.author;
		visit(owner, a.appid, r.get("phone_code"));
		return page(a.appname, "<h1>" + esc(a.appname) + "</h1>\n<p>" + esc(a.tagline) + "</p>\n" + link(a));
	}

	/** All works of user uid. */
	Object worksList(Req r) {
		State.User u = state.users.get(r.get("uid"));
		if (u == null) {
			return page("用户不存在", "<p>用户不存在</p>");
		}
		visit(u.u_id, null, r.get("phone_code"));
		StringBuilder b = new StringBuilder("<h1>" + esc(u.nickname) + "的作品</h1>\n<ul>\n");
		for (State.App a : works(u.u_id)) {
			b.append("<li>").append(esc(a.appname)).append(' ').append(link(a)).append("</li>\n");
		}
		return page(u.nickname + "的作品", b.append("</ul>").toString());
	}

	private List<State.App> works(String uid) {
		List<State.App> out = new ArrayList<State.App>();
		for (State.App a : state.apps.values()) {
			if (uid != null && uid.equals(a.author)) {
				out.add(a);
			}
		}
		out.sort(Comparator.comparingInt((State.App a) -> a.id).reversed());
		return out;
	}

	private void visit(String owner, String appid, String phone_code) {
		State.User u = owner == null ? null : state.users.get(owner);
		if (u == null) {
			return;
		}
		State.Visit v = new State.Visit();
		v.u_id = u.u_id;
		v.appid = appid;
		v.phone_code = phone_code;
		v.time = System.currentTimeMillis();
		state.visits.add(v);
	}

	private static String link(State.App a) {
		return "<a href=\"quavanor://app?applyid=" + a.appid + "&amp;genre=" + a.genre + "\">打开</a>";
	}

	private static Reply.Raw page(String title, String body) {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head>\n<body>\n" + body + "\n</body></html>\n";
		return new Reply.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
