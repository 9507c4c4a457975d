// Part of the stand-in for the app's own server, written for this project: tickets, the lucky
// draw, the monthly developer ranking, votes and the developer search (/v3/user/surplus_ticket,
// luck_draw, new_ranking, new_cast_ticket, search, searchlist, deletesearch).
package com.quavanor.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * A vote and a draw each cost one ticket (see {@link Accounts}). The ranking is by votes received
 * this month. new_cast_ticket takes the voter as t_id and the target as u_id, as the app sends them.
 */
class Votes {

	private static final int RANKING_PAGE = 10;
	private static final int HISTORY = 10;

	private final State state;
	private final Random random = new Random();

	Votes(State state) {
		this.state = state;
	}

	void register(StubServer s) {
		s.route("user/surplus_ticket", this::surplusTicket);
		s.route("user/luck_draw", this::luckDraw);
		s.route("user/new_ranking", this::ranking);
		s.route("user/new_cast_ticket", this::cast);
		s.route("user/search", this::search);
		s.route("user/searchlist", this::searchlist);
		s.route("user/deletesearch", this::deletesearch);
	}

	Object surplusTicket(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		return Reply.ok("获取成功", Map.of("ticket", Accounts.tickets(state, u)));
	}

	/** Spends a ticket; the wheel's place is drawn by the weights of prizes.json. */
	Object luckDraw(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		if (Accounts.tickets(state, u) <= 0) {
			return Reply.fail("103", "暂无抽奖机会！");
		}
		int total = 0;
		for (State.Prize p : state.wheel) {
			total += p.weight;
		}
		int n = random.nextInt(total);
		State.Prize won = state.wheel.get(state.wheel.size() - 1);
		for (State.Prize p : state.wheel) {
			if ((n -= p.weight) < 0) {
				won = p;
				break;
			}
		}
		State.Draw d = new State.Draw();
		d.id = state.nextId++;
		d.u_id = u.u_id;
		d.place = won.place;
		d.time = System.currentTimeMillis();
		state.draws.add(0, d);
		Accounts.refresh(state);
		boolean none = won.money == 0 && won.tickets == 0;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("type", none ? "5" : "4");
		data.put("prize", none ? won.name : won.name + "：" + won.prize);
		data.put("id", won.place);
		data.put("ticket", Accounts.tickets(state, u));
		return Reply.ok(none ? "谢谢参与" : "恭喜中奖", data);
	}

	/** This month's ranking from the user after idticket (a u_id), a page at a time. */
	Object ranking(Req r) {
		List<State.User> rank = Accounts.ranking(state, Accounts.thisMonth());
		int from = 0;
		String after = r.opt("idticket");
		if (after != null) {
			from = rank.size();
			for (int i = 0; i < rank.size(); i++) {
				if (rank.get(i).u_id.equals(after)) {
					from = i + 1;
				}
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < Math.min(rank.size(), from + RANKING_PAGE); i++) {
			list.add(star(rank.get(i), i + 1, r.opt("u_id")));
		}
		return starList(r.opt("u_id"), list);
	}

	/** A vote of t_id (the voter) for u_id (the target). */
	Object cast(Req r) {
		State.User voter = state.users.get(r.get("t_id"));
		State.User target = state.users.get(r.get("u_id"));
		if (voter == null) {
			return Reply.fail("104", "请先登录");
		}
		if (target == null) {
			return Reply.fail("104", "开发者不存在");
		}
		if (voter == target) {
			return Reply.fail("104", "不能给自己投票");
		}
		if (Accounts.tickets(state, voter) <= 0) {
			return Reply.fail("103", "投票次数已用完~！");
		}
		State.Vote v = new State.Vote();
		v.voter = voter.u_id;
		v.target = target.u_id;
		v.time = System.currentTimeMillis();
		state.votes.add(0, v);
		Accounts.start(state, voter);
		Accounts.day(state, voter.u_id, Accounts.today()).votes++;
		Accounts.refresh(state);
		return Reply.ok("投票成功", Map.of("ticket", Accounts.tickets(state, voter)));
	}

	/** type 1: nickname containing key (or the u_id key); type 2: the user key. */
	Object search(Req r) {
		String key = r.get("key") == null ? "" : r.get("key").trim();
		String me = r.opt("u_id");
		List<Object> list = new ArrayList<Object>();
		if (!key.isEmpty()) {
			List<State.User> rank = Accounts.ranking(state, Accounts.thisMonth());
			for (int i = 0; i < rank.size(); i++) {
				State.User u = rank.get(i);
				boolean hit = "2".equals(r.get("type")) ? u.u_id.equals(key)
						: u.u_id.equals(key) || u.nickname != null
								&& u.nickname.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
				if (hit) {
					list.add(star(u, i + 1, me));
				}
			}
			if (!"2".equals(r.get("type")) && me != null && state.users.containsKey(me)) {
				List<String> h = state.searches.computeIfAbsent(me, k -> new ArrayList<String>());
				h.remove(key);
				h.add(0, key);
				if (h.size() > HISTORY) {
					h.remove(HISTORY);
				}
			}
		}
		return starList(me, list);
	}

	Object searchlist(Req r) {
		return Reply.ok("获取成功", state.searches.getOrDefault(r.get("u_id"), List.of()));
	}

	Object deletesearch(Req r) {
		state.searches.remove(r.get("u_id"));
		return Reply.ok("已清空", null);
	}

	/** StarListBean: data is there even when the list is empty (status 103). */
	private Map<String, Object> starList(String me, List<Object> list) {
		State.User u = me == null ? null : state.users.get(me);
		boolean voted = false;
		for (State.Vote v : state.votes) {
			voted |= u != null && v.voter.equals(u.u_id);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ticket", u == null ? 0 : Accounts.tickets(state, u));
		data.put("ifticket", voted ? 1 : 0);
		data.put("list", list);
		return list.isEmpty() ? Reply.of("103", "没有更多了", data) : Reply.ok("获取成功", data);
	}

	/** A StarListInfo row: place, works, wage earned, this month's votes, whether {@code me} voted. */
	private Map<String, Object> star(State.User u, int plac, String me) {
		String month = Accounts.thisMonth();
		boolean voted = false;
		for (State.Vote v : state.votes) {
			voted |= v.target.equals(u.u_id) && v.voter.equals(me) && Accounts.month(v.time).equals(month);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("u_id", u.u_id);
		m.put("nickname", u.nickname);
		m.put("headimg", u.headimg);
		m.put("plac", plac);
		m.put("works", String.valueOf(Accounts.works(state, u.u_id)));
		m.put("money", String.valueOf(Accounts.earned(state, u)));
		m.put("ticket", String.valueOf(Accounts.monthVotes(state, u.u_id, month)));
		m.put("iflike", voted ? "1" : "0");
		return m;
	}
}
