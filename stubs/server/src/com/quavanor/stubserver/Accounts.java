// Part of the stand-in for the app's own server, written for this project: the users' tickets,
// money, monthly votes, ranking and daily tasks, worked out from the recorded events.
package com.quavanor.stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One ticket balance serves votes and draws: the seed balance, plus tickets from installing apps
 * of the add_ticket list (6 a day), draw and ranking prizes, less votes cast and draws. Money: the
 * seed balance, plus {@link #B_SALARY} for each day whose three tasks (start, publish, two votes)
 * are done, {@link #VOTE_BONUS} per vote received, attendance rewards and cash draw prizes, less
 * exchanges. The User_Bean fields are kept in step by {@link #refresh}.
 */
final class Accounts {

	static final ZoneId ZONE = ZoneId.systemDefault();
	/** Yuan for a day with all three tasks done. */
	static final int B_SALARY = 2;
	/** Yuan per vote received. */
	static final int VOTE_BONUS = 1;
	static final int INSTALL_TICKETS_A_DAY = 6;
	/** Attendance rewards by type (2: 7 days, 3: 15 days, 4: every day of the month), in yuan. */
	static final Map<Integer, Integer> WAGE = Map.of(2, 5, 3, 15, 4, 50);

	private Accounts() {
	}

	static LocalDate date(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDate();
	}

	static String month(long ms) {
		return date(ms).toString().substring(0, 7);
	}

	static LocalDate today() {
		return LocalDate.now(ZONE);
	}

	/** Epoch seconds at the start of {@code d}. */
	static long seconds(LocalDate d) {
		return d.atStartOfDay(ZONE).toEpochSecond();
	}

	/** The user's day, created on first use. */
	static State.Day day(State s, String uid, LocalDate d) {
		return s.days.computeIfAbsent(uid + "|" + d, k -> new State.Day());
	}

	static boolean done(State.Day d) {
		return d != null && d.start > 0 && d.publish && d.votes >= 2;
	}

	/** Days done of the user, by date. */
	static List<LocalDate> doneDays(State s, String uid) {
		List<LocalDate> out = new ArrayList<LocalDate>();
		for (Map.Entry<String, State.Day> e : s.days.entrySet()) {
			int bar = e.getKey().indexOf('|');
			if (e.getKey().substring(0, bar).equals(uid) && done(e.getValue())) {
				out.add(LocalDate.parse(e.getKey().substring(bar + 1)));
			}
		}
		return out;
	}

	/** Marks today's start of the user. */
	static void start(State s, State.User u) {
		State.Day d = day(s, u.u_id, today());
		if (d.start == 0) {
			d.start = System.currentTimeMillis() / 1000;
		}
	}

	static State.Prize prize(State s, int place) {
		for (State.Prize p : s.wheel) {
			if (p.place == place) {
				return p;
			}
		}
		return null;
	}

	/** Tickets earned by installs from the user's device, per day (at most 6 a day). */
	static Map<LocalDate, Integer> installTickets(State s, State.User u) {
		Map<LocalDate, Integer> out = new TreeMap<LocalDate, Integer>();
		List<String> list = s.lists.getOrDefault("add_ticket", List.of());
		for (State.Install i : s.installs) {
			if (u.phone_code != null && u.phone_code.equals(i.phone_code) && list.contains(i.appid)
					&& i.time != null && i.time.length() >= 10) {
				LocalDate d = LocalDate.parse(i.time.substring(0, 10));
				out.merge(d, 1, (a, b) -> Math.min(INSTALL_TICKETS_A_DAY, a + b));
			}
		}
		return out;
	}

	static int tickets(State s, State.User u) {
		int n = u.openTickets;
		for (int t : installTickets(s, u).values()) {
			n += t;
		}
		for (State.Draw d : s.draws) {
			if (d.u_id.equals(u.u_id)) {
				n += prize(s, d.place).tickets - 1;
			}
		}
		for (State.MonthClaim c : s.monthClaims) {
			if (c.u_id.equals(u.u_id)) {
				n += c.tickets;
			}
		}
		for (State.Vote v : s.votes) {
			if (v.voter.equals(u.u_id)) {
				n--;
			}
		}
		return n;
	}

	/** Votes received, per day. */
	static Map<LocalDate, Integer> votesIn(State s, String uid) {
		Map<LocalDate, Integer> out = new TreeMap<LocalDate, Integer>();
		for (State.Vote v : s.votes) {
			if (v.target.equals(uid)) {
				out.merge(date(v.time), 1, Integer::sum);
			}
		}
		return out;
	}

	/** Attendance rewards claimed, per day of the claim. */
	static Map<LocalDate, Integer> awards(State s, String uid) {
		Map<LocalDate, Integer> out = new TreeMap<LocalDate, Integer>();
		for (State.WageClaim c : s.wageClaims) {
			if (c.u_id.equals(uid)) {
				out.merge(date(c.time), c.money, Integer::sum);
			}
		}
		return out;
	}

	/** Money earned in all (not counting the seed balance). */
	static int earned(State s, State.User u) {
		int n = doneDays(s, u.u_id).size() * B_SALARY;
		for (int v : votesIn(s, u.u_id).values()) {
			n += v * VOTE_BONUS;
		}
		for (int a : awards(s, u.u_id).values()) {
			n += a;
		}
		for (State.Draw d : s.draws) {
			if (d.u_id.equals(u.u_id)) {
				n += prize(s, d.place).money;
			}
		}
		return n;
	}

	/** Money the user may exchange. */
	static int usable(State s, State.User u) {
		int n = u.openMoney + earned(s, u);
		for (State.Exchange e : s.exchanges) {
			if (e.u_id.equals(u.u_id)) {
				n -= e.money;
			}
		}
		return n;
	}

	static int monthVotes(State s, String uid, String month) {
		int n = 0;
		for (State.Vote v : s.votes) {
			if (v.target.equals(uid) && month(v.time).equals(month)) {
				n++;
			}
		}
		return n;
	}

	/** Users by votes received in {@code month}, most first (ties: earlier users first). */
	static List<State.User> ranking(State s, String month) {
		Map<String, Integer> n = new HashMap<String, Integer>();
		for (State.Vote v : s.votes) {
			if (month(v.time).equals(month)) {
				n.merge(v.target, 1, Integer::sum);
			}
		}
		List<State.User> out = new ArrayList<State.User>(s.users.values());
		out.sort(Comparator.comparingInt((State.User u) -> n.getOrDefault(u.u_id, 0)).reversed());
		return out;
	}

	static String thisMonth() {
		return today().toString().substring(0, 7);
	}

	static int works(State s, String uid) {
		int n = 0;
		for (State.App a : s.apps.values()) {
			if (uid.equals(a.author)) {
				n++;
			}
		}
		return n;
	}

	/** Brings every user's User_Bean fields (as login, userinfo and updateinfo answer) up to date. */
	static void refresh(State s) {
		String month = thisMonth();
		List<State.User> rank = ranking(s, month);
		for (State.User u : s.users.values()) {
			u.plac = rank.indexOf(u) + 1;
			u.ticket = String.valueOf(monthVotes(s, u.u_id, month));
			u.money = String.valueOf(usable(s, u));
			u.works_count = String.valueOf(works(s, u.u_id));
			int bonus = 0, award = 0;
			for (int v : votesIn(s, u.u_id).values()) {
				bonus += v * VOTE_BONUS;
			}
			for (int a : awards(s, u.u_id).values()) {
				award += a;
			}
			u.b_salary = String.valueOf(doneDays(s, u.u_id).size() * B_SALARY);
			u.bonus = String.valueOf(bonus);
			u.all_award = String.valueOf(award);
			State.Day d = s.days.get(u.u_id + "|" + today());
			u.publish_status = d != null && d.publish ? "1" : "0";
			u.vote_status = String.valueOf(d == null ? 0 : d.votes);
		}
	}

	/** Makes the seed's relative image addresses absolute at the server's address. */
	static void resolve(State s, String base) {
		for (State.User u : s.users.values()) {
			if (u.headimg == null) {
				u.headimg = base + "/static/avatar/" + u.u_id + ".png";
			}
			if (u.dressimg == null) {
				u.dressimg = base + "/static/dress/default.png";
			}
		}
		for (State.Post p : s.posts) {
			if (p.img.startsWith("/")) {
				p.img = base + p.img;
			}
		}
	}
}
