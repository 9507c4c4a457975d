// Part of the stand-in for the app's own server, written for this project: reads the seed users,
// their posts, votes, ledgers and messages (stubs/server/data) into the state. Seed times are
// given relative to today (days_ago, or month_ago with day), so the lists read as recent.
package com.quavanor.stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The seed files users.json, posts.json, votes.json, ledgers.json, messages.json, prizes.json. */
final class Seed {

	/** When something happened: days_ago, or month_ago (0 = this month) with day; hour of day. */
	static class When {
		Integer days_ago, month_ago, day, hour;

		long time() {
			LocalDate today = LocalDate.now(Accounts.ZONE);
			LocalDate d;
			if (month_ago != null) {
				LocalDate first = today.withDayOfMonth(1).minusMonths(month_ago);
				int last = month_ago == 0 ? today.getDayOfMonth() : first.lengthOfMonth();
				d = first.withDayOfMonth(Math.max(1, Math.min(day == null ? 1 : day, last)));
			} else {
				d = today.minusDays(days_ago == null ? 0 : days_ago);
			}
			long t = d.atTime(hour == null ? 12 : hour, 0).atZone(Accounts.ZONE).toInstant().toEpochMilli();
			return Math.min(t, System.currentTimeMillis() - 60_000);
		}
	}

	static class User {
		String u_id, nickname, sex, signature, phone_code;
		int tickets, money;
	}

	static class Post extends When {
		String u_id, content;
		boolean img;
		List<String> likes = List.of();
		List<Comment> comments = List.of();
	}

	static class Comment {
		String u_id, content;
		List<String> likes = List.of();
	}

	static class Vote extends When {
		String voter, target;
		int count = 1;
	}

	/** Days whose three tasks the user did. */
	static class Days {
		String u_id;
		List<Integer> days_ago;
	}

	static class Draw extends When {
		String u_id;
		int place;
	}

	static class Exchange extends When {
		String u_id, type, account, truename;
		int money;
	}

	static class Visit extends When {
		String u_id, appid, phone_code;
		int count = 1;
	}

	static class Ledgers {
		List<Days> days = List.of();
		List<Draw> draws = List.of();
		List<Exchange> exchanges = List.of();
		List<Visit> visits = List.of();
	}

	static class Message extends When {
		String u_id, type, info;
	}

	static class Prizes {
		List<State.Prize> wheel;
		List<State.Tier> tiers;
	}

	private Seed() {
	}

	static void load(Path dir, State s) throws IOException {
		Gson gson = new Gson();
		for (User x : gson.<List<User>>fromJson(read(dir, "users.json"), new TypeToken<List<User>>() {}.getType())) {
			State.User u = new State.User();
			u.u_id = x.u_id;
			u.nickname = x.nickname;
			u.sex = x.sex;
			u.signature = x.signature == null ? "" : x.signature;
			u.phone_code = x.phone_code;
			u.openTickets = x.tickets;
			u.openMoney = x.money;
			s.users.put(u.u_id, u);
			s.nextUid = Math.max(s.nextUid, Integer.parseInt(u.u_id) + 1);
		}

		List<Post> posts = gson.fromJson(read(dir, "posts.json"), new TypeToken<List<Post>>() {}.getType());
		posts.sort(Comparator.comparingLong(When::time));
		for (Post x : posts) {
			State.Post p = new State.Post();
			p.id = s.nextId++;
			p.u_id = x.u_id;
			p.content = x.content;
			p.add_time = x.time();
			if (x.img) {
				// Made absolute when the server starts (Accounts.resolve).
				p.img = "/static/shotl/post-" + p.id + ".png";
				p.width = 360;
				p.height = 640;
			}
			p.likes.addAll(x.likes);
			s.posts.add(0, p);
			long t = p.add_time;
			for (Comment y : x.comments) {
				State.PostComment c = new State.PostComment();
				c.id = s.nextId++;
				c.c_id = p.id;
				c.u_id = y.u_id;
				c.content = y.content;
				t = Math.min(t + 20 * 60_000, System.currentTimeMillis() - 30_000);
				c.add_time = t;
				c.likes.addAll(y.likes);
				s.postComments.add(0, c);
			}
		}

		for (Vote x : gson.<List<Vote>>fromJson(read(dir, "votes.json"), new TypeToken<List<Vote>>() {}.getType())) {
			for (int i = 0; i < x.count; i++) {
				State.Vote v = new State.Vote();
				v.voter = x.voter;
				v.target = x.target;
				v.time = x.time();
				s.votes.add(v);
			}
		}
		s.votes.sort(Comparator.comparingLong((State.Vote v) -> v.time).reversed());

		Ledgers l = gson.fromJson(read(dir, "ledgers.json"), Ledgers.class);
		for (Days x : l.days) {
			for (int ago : x.days_ago) {
				When w = new When();
				w.days_ago = ago;
				w.hour = 9;
				State.Day d = Accounts.day(s, x.u_id, Accounts.date(w.time()));
				d.start = w.time() / 1000;
				d.publish = true;
				d.votes = 2;
			}
		}
		List<When> dated = new ArrayList<When>(l.draws);
		dated.addAll(l.exchanges);
		dated.sort(Comparator.comparingLong(When::time));
		for (When w : dated) {
			if (w instanceof Draw x) {
				State.Draw d = new State.Draw();
				d.id = s.nextId++;
				d.u_id = x.u_id;
				d.place = x.place;
				d.time = x.time();
				s.draws.add(0, d);
			} else if (w instanceof Exchange x) {
				State.Exchange e = new State.Exchange();
				e.id = s.nextId++;
				e.u_id = x.u_id;
				e.type = x.type;
				e.money = x.money;
				e.account = x.account;
				e.truename = x.truename;
				e.time = x.time();
				s.exchanges.add(0, e);
			}
		}
		for (Visit x : l.visits) {
			for (int i = 0; i < x.count; i++) {
				State.Visit v = new State.Visit();
				v.u_id = x.u_id;
				v.appid = x.appid;
				v.phone_code = x.phone_code;
				v.time = x.time() + i * 60_000L;
				s.visits.add(v);
			}
		}

		List<Message> msgs = gson.fromJson(read(dir, "messages.json"), new TypeToken<List<Message>>() {}.getType());
		msgs.sort(Comparator.comparingLong(When::time));
		for (Message x : msgs) {
			State.Message m = new State.Message();
			m.id = s.nextId++;
			m.u_id = x.u_id;
			m.type = x.type;
			m.info = x.info;
			m.time = x.time();
			s.messages.add(0, m);
		}

		Prizes p = gson.fromJson(read(dir, "prizes.json"), Prizes.class);
		s.wheel = p.wheel;
		s.tiers = p.tiers;
		Collections.sort(s.wheel, Comparator.comparingInt((State.Prize x) -> x.place));
	}

	private static String read(Path dir, String name) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}
}
