// Part of the stand-in for the app's own server, written for this project: the community
// endpoints (/v3/user/newslist, newsdetails, publish, comment, like, deletenews).
package com.quavanor.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Posts (the DeveloperState rows) with their comments and likes. A user's own posts come by u_id,
 * the forum by forum_status and type; iflike is relative to l_id. Lists are newest first, paged by
 * the last row's id.
 */
class Community {

	private final State state;

	Community(State state) {
		this.state = state;
	}

	/** Also makes the seed's image addresses absolute and the users' figures current. */
	void register(StubServer s) {
		Accounts.resolve(state, s.url());
		Accounts.refresh(state);
		s.route("user/newslist", this::newslist);
		s.route("user/newsdetails", this::newsdetails);
		s.route("user/publish", this::publish);
		s.route("user/comment", this::comment);
		s.route("user/like", this::like);
		s.route("user/deletenews", this::deletenews);
	}

	Object newslist(Req r) {
		String forum = r.opt("forum_status"), uid = r.opt("u_id"), type = r.opt("type");
		List<State.Post> list = new ArrayList<State.Post>();
		for (State.Post p : state.posts) {
			if (!p.deleted && (forum != null ? forum.equals(p.forum_status) && (type == null || type.equals(p.type))
					: p.u_id.equals(uid))) {
				list.add(p);
			}
		}
		String me = r.opt("l_id");
		return Reply.after(list, p -> p.id, r.get("id"), r.num("size", 10), p -> post(p, me));
	}

	/** The comments of post c_id, newest first; l_id (may be "null") gives iflike. */
	Object newsdetails(Req r) {
		State.Post p = find(r.num("c_id", -1));
		if (p == null) {
			return Reply.fail("104", "动态不存在");
		}
		List<State.PostComment> list = new ArrayList<State.PostComment>();
		for (State.PostComment c : state.postComments) {
			if (c.c_id == p.id) {
				list.add(c);
			}
		}
		String me = r.opt("l_id");
		Map<String, Object> out = Reply.after(list, c -> c.id, r.get("id"), r.num("size", 20), c -> comment(c, me));
		// The app shows "no more" on 103, which only a later page should get.
		if (Req.none(r.get("id"))) {
			out.put("status", "200");
			out.put("info", "获取成功");
		}
		out.put("datas", out.remove("data"));
		return out;
	}

	/** A post by u_id, with an optional image (multipart img); answers the new row. */
	Object publish(Req r) throws IOException {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		String content = r.get("content") == null ? "" : r.get("content").trim();
		if (content.isEmpty()) {
			return Reply.fail("104", "内容不能为空");
		}
		State.Post p = new State.Post();
		Req.Part img = r.files.get("img");
		if (img != null && img.bytes.length > 0) {
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img.bytes));
			if (bi == null) {
				return Reply.fail("104", "图片格式不支持");
			}
			p.img = store(r, img);
			p.width = bi.getWidth();
			p.height = bi.getHeight();
		}
		p.id = state.nextId++;
		p.u_id = u.u_id;
		p.content = content;
		p.add_time = System.currentTimeMillis();
		p.forum_status = r.opt("forum_status") == null ? "1" : r.get("forum_status");
		p.type = r.opt("type") == null ? "1" : r.get("type");
		state.posts.add(0, p);
		Accounts.start(state, u);
		Accounts.day(state, u.u_id, Accounts.today()).publish = true;
		Accounts.refresh(state);
		return Reply.ok("发布成功", post(p, u.u_id));
	}

	Object comment(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		State.Post p = find(r.num("c_id", -1));
		if (p == null) {
			return Reply.fail("104", "动态不存在");
		}
		String content = r.get("content") == null ? "" : r.get("content").trim();
		if (content.isEmpty()) {
			return Reply.fail("104", "评论内容不能为空");
		}
		State.PostComment c = new State.PostComment();
		c.id = state.nextId++;
		c.c_id = p.id;
		c.u_id = u.u_id;
		c.content = content;
		c.add_time = System.currentTimeMillis();
		state.postComments.add(0, c);
		return Reply.ok("评论成功", comment(c, u.u_id));
	}

	/** Likes or, when already liked, unlikes a post (type 1) or a comment (type 2). */
	Object like(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		long id = r.num("p_id", -1);
		Set<String> likes = null;
		if ("2".equals(r.get("type"))) {
			for (State.PostComment c : state.postComments) {
				if (c.id == id) {
					likes = c.likes;
				}
			}
		} else {
			State.Post p = find(id);
			likes = p == null ? null : p.likes;
		}
		if (likes == null) {
			return Reply.fail("104", "内容不存在");
		}
		boolean liked = likes.add(u.u_id) || !likes.remove(u.u_id);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("total", String.valueOf(likes.size()));
		data.put("iflike", liked ? "1" : "0");
		return Reply.ok(liked ? "点赞成功" : "已取消赞", data);
	}

	Object deletenews(Req r) {
		State.Post p = find(r.num("c_id", -1));
		if (p == null || !p.u_id.equals(r.get("u_id"))) {
			return Reply.fail("104", "动态不存在");
		}
		p.deleted = true;
		return Reply.ok("删除成功", null);
	}

	private State.Post find(long id) {
		for (State.Post p : state.posts) {
			if (p.id == id && !p.deleted) {
				return p;
			}
		}
		return null;
	}

	/** A DeveloperState row; iflike for user {@code me} (may be null). */
	private Map<String, Object> post(State.Post p, String me) {
		State.User u = state.users.get(p.u_id);
		int comments = 0;
		for (State.PostComment c : state.postComments) {
			if (c.c_id == p.id) {
				comments++;
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(p.id));
		m.put("u_id", p.u_id);
		m.put("nickname", u.nickname);
		m.put("sex", u.sex);
		m.put("headimg", u.headimg);
		m.put("content", p.content);
		m.put("img", p.img);
		m.put("width", p.width);
		m.put("height", p.height);
		m.put("add_time", String.valueOf(p.add_time));
		m.put("total", String.valueOf(p.likes.size()));
		m.put("iflike", me != null && p.likes.contains(me) ? "1" : "0");
		m.put("comment_total", String.valueOf(comments));
		return m;
	}

	/** A MessageDataCommentInfo row. */
	private Map<String, Object> comment(State.PostComment c, String me) {
		State.User u = state.users.get(c.u_id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(c.id));
		m.put("nickname", u.nickname);
		m.put("headimg", u.headimg);
		m.put("content", c.content);
		m.put("total", c.likes.size());
		m.put("iflike", me != null && c.likes.contains(me) ? 1 : 0);
		return m;
	}

	/** Keeps an uploaded image (named as Users names its uploads) and answers its address. */
	private String store(Req r, Req.Part p) {
		boolean png = p.filename != null && p.filename.toLowerCase().endsWith(".png");
		String name = (state.uploads.size() + 1) + (png ? ".png" : ".jpg");
		State.Upload u = new State.Upload();
		u.type = png ? "image/png" : "image/jpeg";
		u.bytes = p.bytes;
		state.uploads.put(name, u);
		return r.base() + "/upload/" + name;
	}
}
