// Part of the stand-in for the app's own server, written for this project: system messages and
// feedback (/v3/user/systemlist, user_msg, feedback).
package com.quavanor.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A user's messages are those sent to them and those sent to everyone, newest first; a message is
 * read once systemlist has listed it to the user. Feedback from a signed-in user is acknowledged
 * with a type 1 message.
 */
class Messages {

	private final State state;

	Messages(State state) {
		this.state = state;
	}

	void register(StubServer s) {
		s.route("user/systemlist", this::systemlist);
		s.route("user/user_msg", this::userMsg);
		s.route("user/feedback", this::feedback);
	}

	/** Adds a message for {@code uid} (null = everyone). */
	static void send(State s, String uid, String type, String info) {
		State.Message m = new State.Message();
		m.id = s.nextId++;
		m.u_id = uid;
		m.type = type;
		m.info = info;
		m.time = System.currentTimeMillis();
		s.messages.add(0, m);
	}

	Object systemlist(Req r) {
		String uid = r.opt("u_id");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		Map<String, Object> out = Reply.after(mine(uid), m -> m.id, r.get("id"), r.num("size", 10), m -> {
			if (uid != null) {
				m.readBy.add(uid);
			}
			Map<String, Object> x = new LinkedHashMap<String, Object>();
			x.put("id", String.valueOf(m.id));
			x.put("type", m.type);
			x.put("info", m.info);
			x.put("add_time", f.format(new Date(m.time)));
			return x;
		});
		return out;
	}

	/** The unread count; asking counts as starting the app today. */
	Object userMsg(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.of("104", "用户不存在", "0");
		}
		Accounts.start(state, u);
		Accounts.refresh(state);
		int n = 0;
		for (State.Message m : mine(u.u_id)) {
			if (!m.readBy.contains(u.u_id)) {
				n++;
			}
		}
		return Reply.ok("获取成功", String.valueOf(n));
	}

	Object feedback(Req r) {
		String content = r.get("content") == null ? "" : r.get("content").trim();
		if (content.isEmpty()) {
			return Reply.fail("104", "请输入反馈内容");
		}
		State.Feedback f = new State.Feedback();
		f.u_id = r.opt("u_id");
		f.phone_code = r.get("phone_code");
		f.type = r.get("type");
		f.content = content;
		f.time = System.currentTimeMillis();
		state.feedbacks.add(f);
		if (f.u_id != null && state.users.containsKey(f.u_id)) {
			send(state, f.u_id, "1", "已收到您的反馈：“" + (content.length() > 30 ? content.substring(0, 30) + "…" : content)
					+ "”，我们会尽快处理。");
		}
		return Reply.ok("提交成功", null);
	}

	private List<State.Message> mine(String uid) {
		List<State.Message> out = new ArrayList<State.Message>();
		for (State.Message m : state.messages) {
			if (m.u_id == null || m.u_id.equals(uid)) {
				out.add(m);
			}
		}
		return out;
	}
}
