// Part of the stand-in for the app's own server, written for this project: daily tasks, the
// month's attendance and its rewards, and the income statistics (/v3/user/basic_task,
// new_ifwages, new_wages, gain, income_money, income_ticket).
package com.quavanor.stubserver;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * A day is attended when its three tasks are done: the app started, a post published and two
 * votes cast; it earns the day's base salary at once. 7, 15 and all days of a month each earn an
 * attendance reward, claimed once (see {@link Accounts}).
 */
class Wages {

	private final State state;

	Wages(State state) {
		this.state = state;
	}

	void register(StubServer s) {
		s.route("user/basic_task", this::basicTask);
		s.route("user/new_ifwages", this::ifwages);
		s.route("user/new_wages", this::wages);
		s.route("user/gain", this::gain);
		s.route("user/income_money", this::incomeMoney);
		s.route("user/income_ticket", this::incomeTicket);
	}

	/** Today's tasks; asking counts as starting the app today. */
	Object basicTask(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		Accounts.start(state, u);
		Accounts.refresh(state);
		State.Day d = Accounts.day(state, u.u_id, Accounts.today());
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("start_status", d.start > 0 ? "1" : "0");
		data.put("start_time", String.valueOf(d.start));
		data.put("publish_status", d.publish ? "1" : "0");
		data.put("vote_status", String.valueOf(d.votes));
		data.put("b_salary_status", Accounts.done(d) ? "1" : "0");
		return Reply.ok("获取成功", data);
	}

	/** Month time (yyyy-MM): every day with status 1 when attended, and the three rewards' state. */
	Object ifwages(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		YearMonth m = month(r.get("time"));
		if (u == null || m == null) {
			return Reply.fail("104", u == null ? "用户不存在" : "月份不正确");
		}
		List<Object> days = new ArrayList<Object>();
		for (int i = 1; i <= m.lengthOfMonth(); i++) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("status", Accounts.done(state.days.get(u.u_id + "|" + m.atDay(i))) ? 1 : 0);
			d.put("start_time", Accounts.seconds(m.atDay(i)));
			days.add(d);
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("time", m.toString());
		info.put("qi_info", claimed(u, m, 2) ? "1" : "0");
		info.put("shisi_info", claimed(u, m, 3) ? "1" : "0");
		info.put("quan_info", claimed(u, m, 4) ? "1" : "0");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("monthinfo", info);
		data.put("info", days);
		return Reply.ok("获取成功", data);
	}

	/** Claims the reward of type 2 (7 days), 3 (15 days) or 4 (every day) of month time. */
	Object wages(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		YearMonth m = month(r.get("time"));
		int type = r.num("type", 0);
		if (u == null || m == null || !Accounts.WAGE.containsKey(type)) {
			return Reply.fail("104", "参数错误");
		}
		if (claimed(u, m, type)) {
			return Reply.fail("103", "已经领取过了");
		}
		int attended = 0;
		for (LocalDate d : Accounts.doneDays(state, u.u_id)) {
			if (YearMonth.from(d).equals(m)) {
				attended++;
			}
		}
		int need = type == 2 ? 7 : type == 3 ? 15 : m.lengthOfMonth();
		if (attended < need) {
			return Reply.fail("104", "请先完成任务");
		}
		State.WageClaim c = new State.WageClaim();
		c.u_id = u.u_id;
		c.month = m.toString();
		c.type = type;
		c.money = Accounts.WAGE.get(type);
		c.time = System.currentTimeMillis();
		state.wageClaims.add(0, c);
		Messages.send(state, u.u_id, "4", "您已领取" + m + (type == 2 ? "满7天" : type == 3 ? "满15天" : "全月")
				+ "全勤奖" + c.money + "元");
		Accounts.refresh(state);
		return Reply.ok("领取成功", null);
	}

	/** The last seven days (newest first), today and all time. Both types get the same figures. */
	Object gain(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		Map<LocalDate, Integer> votes = Accounts.votesIn(state, u.u_id);
		Map<LocalDate, Integer> awards = Accounts.awards(state, u.u_id);
		List<LocalDate> done = Accounts.doneDays(state, u.u_id);
		List<Object> list = new ArrayList<Object>();
		LocalDate today = Accounts.today();
		for (int i = 0; i < 7; i++) {
			LocalDate d = today.minusDays(i);
			int v = votes.getOrDefault(d, 0);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("time", Accounts.seconds(d));
			m.put("money", String.valueOf((done.contains(d) ? Accounts.B_SALARY : 0) + v * Accounts.VOTE_BONUS));
			m.put("ticket", String.valueOf(v));
			list.add(m);
		}
		int votesAll = 0;
		for (int v : votes.values()) {
			votesAll += v;
		}
		int awardsAll = 0;
		for (int a : awards.values()) {
			awardsAll += a;
		}
		int v = votes.getOrDefault(today, 0);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", list);
		data.put("today", totals(done.contains(today) ? Accounts.B_SALARY : 0, v, awards.getOrDefault(today, 0)));
		data.put("all", totals(done.size() * Accounts.B_SALARY, votesAll, awardsAll));
		return Reply.ok("获取成功", data);
	}

	/** Per day: wage (base salary and vote bonus) as money, attendance rewards as status. */
	Object incomeMoney(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		Map<LocalDate, int[]> rows = new TreeMap<LocalDate, int[]>();
		for (LocalDate d : Accounts.doneDays(state, u.u_id)) {
			rows.computeIfAbsent(d, k -> new int[2])[0] += Accounts.B_SALARY;
		}
		Accounts.votesIn(state, u.u_id).forEach((d, v) -> rows.computeIfAbsent(d, k -> new int[2])[0] += v * Accounts.VOTE_BONUS);
		Accounts.awards(state, u.u_id).forEach((d, a) -> rows.computeIfAbsent(d, k -> new int[2])[1] += a);
		return days(r, rows, x -> x[0] + "元", "", x -> x[1] + "元");
	}

	/** Per day: votes received as money (with type 票), the wage they made as status. */
	Object incomeTicket(Req r) {
		State.User u = state.users.get(r.get("u_id"));
		if (u == null) {
			return Reply.fail("104", "用户不存在");
		}
		Map<LocalDate, int[]> rows = new TreeMap<LocalDate, int[]>();
		Accounts.votesIn(state, u.u_id).forEach((d, v) -> rows.put(d, new int[] { v }));
		return days(r, rows, x -> String.valueOf(x[0]), "票", x -> x[0] * Accounts.VOTE_BONUS + "元");
	}

	/** ExchangeRecord rows of one day each, newest first; id (the cursor) is yyyyMMdd. */
	static Object days(Req r, Map<LocalDate, int[]> rows, Function<int[], String> money,
			String type, Function<int[], String> status) {
		List<Map.Entry<LocalDate, int[]>> list = new ArrayList<Map.Entry<LocalDate, int[]>>(rows.entrySet());
		Collections.reverse(list);
		return Reply.after(list, e -> Long.parseLong(e.getKey().toString().replace("-", "")), r.get("id"),
				r.num("size", 30), e -> {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", e.getKey().toString().replace("-", ""));
					m.put("add_time", e.getKey().toString());
					m.put("money", money.apply(e.getValue()));
					m.put("type", type);
					m.put("status", status.apply(e.getValue()));
					return m;
				});
	}

	private static Map<String, Object> totals(int bSalary, int votes, int awards) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("b_salary", String.valueOf(bSalary));
		m.put("bonus", String.valueOf(votes * Accounts.VOTE_BONUS));
		m.put("all_award", String.valueOf(awards));
		m.put("like_ticket", String.valueOf(votes));
		m.put("change_money", String.valueOf(votes * Accounts.VOTE_BONUS));
		return m;
	}

	private boolean claimed(State.User u, YearMonth m, int type) {
		for (State.WageClaim c : state.wageClaims) {
			if (c.u_id.equals(u.u_id) && c.month.equals(m.toString()) && c.type == type) {
				return true;
			}
		}
		return false;
	}

	private static YearMonth month(String s) {
		try {
			return s == null ? null : YearMonth.parse(s.trim());
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
