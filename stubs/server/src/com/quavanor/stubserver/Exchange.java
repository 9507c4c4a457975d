// Part of the stand-in for the app's own server, written for this project: exchanging money,
// prize and visit records, and the monthly ranking reward (/v3/user/new_prize, convert,
// prize_record, visit_record, ranking_prize, month_prize).
package com.quavanor.stubserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An exchange takes money off the usable balance (Alipay or phone top-up, in the three preset
 * amounts or another multiple of 10 from the first). The ranking reward is for last month's place
 * among users with votes, by the tiers of prizes.json, and is claimed once.
 */
class Exchange {

	private static final int[] TERMS = { 30, 50, 100 };

	private final State state;

	Exchange(State state) {
		this.state = state;
	}

	void register(StubServer s) {
		s.route("user/new_prize", this::newPrize);
		s.route("user/convert", this::convert);
		s.route("user/prize_record", this::prizeRecord);
		s.route("user/visit_record", this::visitRecord);
		s.route("user/ranking_prize", this::rankingPrize);
		s.route("user/month_prize", this::monthPrize);
	}

	/** The usable balance, how many users exchanged by each way, and the preset amounts. */
	Object newPrize(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		Set<String> zfb = new HashSet<String>(), hf = new HashSet<String>();
		for (State.Exchange e : state.exchanges) {
			("1".equals(e.type) ? zfb : hf).add(e.u_id);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("usable_money", String.valueOf(Accounts.usable(state, u)));
		data.put("zfb_num", String.valueOf(zfb.size()));
		data.put("hf_num", String.valueOf(hf.size()));
		data.put("term_one", TERMS[0]);
		data.put("term_two", TERMS[1]);
		data.put("term_three", TERMS[2]);
		return Reply.ok("获取成功", data);
	}

	Object convert(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		String type = r.get("type");
		int money = r.num("money", 0);
		String account = "1".equals(type) ? r.get("account") : r.get("mobile");
		if (!"1".equals(type) && !"2".equals(type)) {
			return Reply.fail("104", "请选择兑换方式");
		}
		if (money < TERMS[0] || money % 10 != 0) {
			return Reply.fail("104", "兑换金额须为不少于" + TERMS[0] + "元的10的倍数");
		}
		if (account == null || account.trim().isEmpty() || "1".equals(type) && Req.none(r.get("truename"))) {
			return Reply.fail("104", "1".equals(type) ? "请填写支付宝账号和姓名" : "请填写手机号码");
		}
		if (money > Accounts.usable(state, u)) {
			return Reply.fail("104", "可兑换金额不足");
		}
		State.Exchange e = new State.Exchange();
		e.id = state.nextId++;
		e.u_id = u.u_id;
		e.type = type;
		e.money = money;
		e.account = account.trim();
		e.truename = r.get("truename");
		e.time = System.currentTimeMillis();
		state.exchanges.add(0, e);
		Messages.send(state, u.u_id, "3", "您的" + way(e) + money + "元申请已提交（" + e.account + "），请等待审核");
		Accounts.refresh(state);
		return Reply.ok("兑换申请已提交", Map.of("money", Accounts.usable(state, u)));
	}

	/** Exchanges, draw prizes and ranking rewards, newest first. */
	Object prizeRecord(Req r) {
		String uid = r.get("u_id");
		List<Object[]> rows = new ArrayList<Object[]>(); // id, time, money, type, status
		for (State.Exchange e : state.exchanges) {
			if (e.u_id.equals(uid)) {
				rows.add(new Object[] { e.id, e.time, e.money + "元", way(e), "审核中" });
			}
		}
		for (State.Draw d : state.draws) {
			State.Prize p = Accounts.prize(state, d.place);
			if (d.u_id.equals(uid) && (p.money > 0 || p.tickets > 0)) {
				rows.add(new Object[] { d.id, d.time, p.prize, "（大转盘" + p.name + "）", "已到账" });
			}
		}
		for (State.MonthClaim c : state.monthClaims) {
			if (c.u_id.equals(uid)) {
				rows.add(new Object[] { c.id, c.time, c.prize, "（" + c.month + "第" + c.plac + "名）",
						c.tickets > 0 ? "已到账" : "待发放" });
			}
		}
		rows.sort(Comparator.comparingLong((Object[] x) -> (Long) x[0]).reversed());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		return Reply.after(rows, x -> (Long) x[0], r.get("id"), r.num("size", 30), x -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", String.valueOf(x[0]));
			m.put("add_time", f.format(new Date((Long) x[1])));
			m.put("money", x[2]);
			m.put("type", x[3]);
			m.put("status", x[4]);
			return m;
		});
	}

	/** Visits of the user's works pages, one row a day. */
	Object visitRecord(Req r) {
		Map<LocalDate, int[]> rows = new TreeMap<LocalDate, int[]>();
		for (State.Visit v : state.visits) {
			if (v.u_id.equals(r.get("u_id"))) {
				rows.computeIfAbsent(Accounts.date(v.time), k -> new int[1])[0]++;
			}
		}
		return Wages.days(r, rows, x -> String.valueOf(x[0]), "次", x -> "");
	}

	Object rankingPrize(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		String last = last();
		int plac = lastPlace(u);
		State.Tier tier = tier(plac);
		int status = claim(u, last) != null ? 2
				: tier != null ? 1 : Accounts.monthVotes(state, u.u_id, Accounts.thisMonth()) > 0 ? 4 : 3;
		List<Object> prize = new ArrayList<Object>();
		for (State.Tier t : state.tiers) {
			prize.add(Map.of("rank", t.rank, "name", t.name));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("plac", plac);
		data.put("status", status);
		data.put("prize_type", tier == null ? "4" : tier.prize_type);
		data.put("prize", prize);
		return Reply.ok("获取成功", data);
	}

	/** Claims last month's reward once, with the details its prize_type needs. */
	Object monthPrize(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		String last = last();
		if (claim(u, last) != null) {
			return Reply.fail("103", "上月排名奖励已领取");
		}
		int plac = lastPlace(u);
		State.Tier t = tier(plac);
		if (t == null) {
			return Reply.fail("104", "上月未进入排名奖励");
		}
		String[] need = "1".equals(t.prize_type) ? new String[] { "truename", "address", "mobile" }
				: "2".equals(t.prize_type) ? new String[] { "account", "truename" }
						: "3".equals(t.prize_type) ? new String[] { "mobile" } : new String[0];
		State.MonthClaim c = new State.MonthClaim();
		for (String k : need) {
			if (r.get(k) == null || r.get(k).trim().isEmpty()) {
				return Reply.fail("104", "请填写完整的领奖信息");
			}
			c.details.put(k, r.get(k).trim());
		}
		c.id = state.nextId++;
		c.u_id = u.u_id;
		c.month = last;
		c.plac = plac;
		c.prize_type = t.prize_type;
		c.prize = t.name.replaceFirst("^[：:\\s]+", "");
		c.tickets = t.tickets;
		c.time = System.currentTimeMillis();
		state.monthClaims.add(0, c);
		Messages.send(state, u.u_id, "4", "您已领取" + last + "排名奖励（第" + plac + "名）：" + c.prize);
		Accounts.refresh(state);
		return Reply.ok("领取成功", null);
	}

	/** Last month's place among users who got votes then, 0 for none. */
	private int lastPlace(State.User u) {
		String last = last();
		List<State.User> rank = Accounts.ranking(state, last);
		int i = rank.indexOf(u);
		return Accounts.monthVotes(state, u.u_id, last) > 0 ? i + 1 : 0;
	}

	private State.Tier tier(int plac) {
		for (State.Tier t : state.tiers) {
			if (plac >= t.from && plac <= t.to) {
				return t;
			}
		}
		return null;
	}

	private State.MonthClaim claim(State.User u, String month) {
		for (State.MonthClaim c : state.monthClaims) {
			if (c.u_id.equals(u.u_id) && c.month.equals(month)) {
				return c;
			}
		}
		return null;
	}

	private static String last() {
		return Accounts.today().minusMonths(1).toString().substring(0, 7);
	}

	private static String way(State.Exchange e) {
		return "1".equals(e.type) ? "支付宝兑换" : "话费充值";
	}
}
