/*
 * Tests the monthly ranking, voting, prize claims and developer search, reading list rows with
 * inherited helpers and comparing them with the stub server's STATE under its lock. vote is the
 * shared step: it reads a developer's monthly count, presses the vote button in that developer's
 * row, confirms a VoteDialog when one is expected, and waits for the count to rise by one. claim
 * waits for the reward button and opens GoodReceiptActivity with the expected type; submit fills
 * and sends the form and hands its result back to the ranking screen. claimed reads the details
 * the server stored for a user.
 */
package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.GoodReceiptActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.SearchActivity2;
import com.quavanor.assistant.Tab3Activity;
import com.quavanor.assistant.dialog.VoteDialog;
import com.quavanor.bean.StarListBean.StarListData.StarListInfo;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

/** The monthly ranking and votes, the monthly prize and the developer search (Tab3Activity). */
public class VoteTest extends AppSteps {

	private static Tab3Activity tab3() {
		// Each call starts a new Tab3Activity, so its lists load again from the server.
		return AppHost.start(new Intent(App.context, Tab3Activity.class));
	}

	/**
	 * Returns the adapter position of the first item with that user id, scanning every row, and
	 * throws AssertionError if none matches.
	 */
	private static int row(ListView lv, String uid) {
		for (int i = 0; i < rows(lv); i++)
			if (((StarListInfo) item(lv, i)).getU_id().equals(uid))
				return i;
		throw new AssertionError(uid + " not listed");
	}

	private static String votes(ListView lv, String uid) {
		// The inner row finds the position and the inherited row(ListView, int) gives that row's
		// view.
		return text(row(lv, row(lv, uid)), R.id.develo_toupiao_tv);
	}

	private static long votesOf(String voter) {
		synchronized (STATE) {
			// The count is taken under the lock because the server adds to STATE.votes.
			return STATE.votes.stream().filter(v -> v.voter.equals(voter)).count();
		}
	}

	/** Votes from the list for uid; with a VoteDialog when {@code asked}; waits for the new count. */
	private static void vote(ListView lv, String uid, boolean asked) {
		String before = votes(lv, uid);
		// The dialog showing before the click is kept so that a new one can be told apart from it.
		Dialog shown = ShadowDialog.getLatestDialog();
		click(row(lv, row(lv, uid)).findViewById(R.id.develo_toupiao));
		if (asked) {
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof VoteDialog && d != shown);
			click(d.findViewById(R.id.delete_queding));
		} else {
			// When no confirmation is expected, the click must not open a new dialog.
			assertSame(shown, ShadowDialog.getLatestDialog());
		}
		// Keeps only the digits of a label such as "本月3票", so n is 3 and the wait below looks for
		// "本月4票".
		int n = Integer.parseInt(before.replaceAll("\\D", ""));
		AppHost.waitFor(() -> votes(lv, uid).equals("本月" + (n + 1) + "票"));
	}

	@Test
	public void aVoteFromTheRankingMovesMyTicketsAndTheirCount() throws Exception {
		// The new user's two votes for today show in the page header.
		String me = newUser(2);
		Tab3Activity a = tab3();
		View stars = page(a, 0);
		ListView lv = list(stars);
		AppHost.waitFor(() -> rows(lv) >= 5 && text(stars, R.id.starttop_tv).equals("您今天还可以投2票"));
		int n = rows(lv);
		// Tickets must not rise down the list, and every row except the user's own is labelled
		// with its 1-based rank.
		for (int i = 1; i < n; i++) {
			int up = Integer.parseInt(((StarListInfo) item(lv, i - 1)).getTicket());
			assertTrue(up >= Integer.parseInt(((StarListInfo) item(lv, i)).getTicket()));
			if (!((StarListInfo) item(lv, i)).getU_id().equals(me))
				assertEquals("第" + (i + 1) + "名", text(row(lv, i), R.id.develper_name));
		}
		// The first vote asks for confirmation and the second goes through without a dialog.
		vote(lv, "10002", true);
		assertEquals("您今天还可以投1票", text(stars, R.id.starttop_tv));
		vote(lv, "10003", false);
		assertEquals("您今天还可以投0票", text(stars, R.id.starttop_tv));
		// With no votes left, the button only shows a toast, and the server still holds the user's
		// two votes.
		click(row(lv, row(lv, "10002")).findViewById(R.id.develo_toupiao));
		assertEquals("投票次数已用完~！", toast());
		assertEquals(2, votesOf(me));
		synchronized (STATE) {
			// The stored votes are asserted in the order 10003 then 10002, the reverse of the
			// order they were cast in.
			assertEquals("10003", STATE.votes.get(0).target);
			assertEquals("10002", STATE.votes.get(1).target);
		}
	}

	@Test
	public void aRefreshTheServerRefusesKeepsTheRanking() throws Exception {
		ListView lv = list(page(tab3(), 0));
		AppHost.waitFor(() -> rows(lv) > 0);
		int n = rows(lv);
		// A refused pull-to-refresh must end the refreshing state and keep the rows that were
		// loaded before.
		refusing("user/new_ranking", () -> {
			pull(lv, true);
			AppHost.waitFor(() -> !pullToRefresh(lv).isRefreshing());
		});
		assertEquals(n, rows(lv));
	}

	/** Fills the prize form that the 领取 button opens and sends it back to the ranking screen. */
	private static GoodReceiptActivity claim(Tab3Activity a, View reward, int type) {
		// The button is pressed only after its label shows last month's reward can be claimed.
		AppHost.waitFor(() -> text(reward, R.id.reward_bt).equals("领取上月排名奖励"));
		click(reward.findViewById(R.id.reward_bt));
		Intent form = AppHost.started(GoodReceiptActivity.class);
		// A missing type extra reads as 0 and so fails this check.
		assertEquals(type, form.getIntExtra("type", 0));
		return AppHost.start(form);
	}

	private static String submit(Tab3Activity a, GoodReceiptActivity g, String... fields) {
		// Fields go into the three edit texts in order, so at most three can be given.
		int[] ids = { R.id.good_et1, R.id.good_et2, R.id.good_et3 };
		for (int i = 0; i < fields.length; i++)
			((EditText) g.findViewById(ids[i])).setText(fields[i]);
		click(g.findViewById(R.id.title_rightf));
		// A form that stays open has rejected the input, and its toast is returned; otherwise the
		// result is handed back and the success toast awaited.
		if (!g.isFinishing())
			return toast();
		AppHost.answer(a, g);
		AppHost.waitFor(() -> "领取成功".equals(toast()));
		return toast();
	}

	private static Map<String, String> claimed(String uid) {
		synchronized (STATE) {
			// Uses the first claim stored for uid; get() throws if the server stored none.
			return STATE.monthClaims.stream().filter(c -> c.u_id.equals(uid)).findFirst().get().details;
		}
	}

	@Test
	public void lastMonthsFirstClaimsGoodsOnceThroughTheForm() throws Exception {
		signInAs("10001");
		Tab3Activity a = tab3();
		tab(a, 1);
		View reward = page(a, 1);
		GoodReceiptActivity g = claim(a, reward, 1);
		assertEquals("上月排名1", text(reward, R.id.starttop_tv));
		synchronized (STATE) {
			// The reward page lists one row for each prize tier the server holds.
			assertEquals(STATE.tiers.size(), ((ViewGroup) reward.findViewById(R.id.paimingjiangli_ll)).getChildCount());
		}
		assertEquals(View.VISIBLE, g.findViewById(R.id.good_ll1).getVisibility());
		assertEquals("收货地址", text(g, R.id.good_tv2));
		assertEquals("联系电话", text(g, R.id.good_tv3));
		// An empty address is rejected before anything is sent.
		assertEquals("收货信息不能为空", submit(a, g, "王小鱼", "", "13800138000"));
		assertEquals("领取成功", submit(a, g, "王小鱼", "北京市海淀区1号", "13800138000"));
		assertEquals(Map.of("truename", "王小鱼", "address", "北京市海淀区1号", "mobile", "13800138000"), claimed("10001"));
		assertEquals("已领取", text(reward, R.id.reward_bt));
		assertTrue(reward.findViewById(R.id.reward_bt).isSelected());
		// A claimed reward's button is selected and starts nothing more when pressed.
		click(reward.findViewById(R.id.reward_bt));
		assertNull(AppHost.nextStarted());

		// A new ranking screen shows the next-month label, and the server keeps a single claim for
		// this user.
		View again = page(tab3(), 1);
		AppHost.waitFor(() -> text(again, R.id.reward_bt).equals("次月1日后领取本月排名奖励"));
		synchronized (STATE) {
			assertEquals(1, STATE.monthClaims.stream().filter(c -> c.u_id.equals("10001")).count());
		}
	}

	@Test
	public void alipayAndPhonePrizesSendTheirOwnFields() throws Exception {
		signInAs("10002");
		Tab3Activity a = tab3();
		tab(a, 1);
		GoodReceiptActivity g = claim(a, page(a, 1), 2);
		// Type 2 hides the first field's row and asks for an account; its error toast comes from
		// the missing name, and the account and name are stored as account and truename.
		assertEquals(View.GONE, g.findViewById(R.id.good_ll1).getVisibility());
		assertEquals("支付宝账号", text(g, R.id.good_tv2));
		assertEquals("请输入姓名", submit(a, g, "", "jie@example.com", ""));
		submit(a, g, "", "jie@example.com", "李杰");
		assertEquals(Map.of("account", "jie@example.com", "truename", "李杰"), claimed("10002"));

		// one vote last month puts a new user 4th: a phone top-up
		String uid = newUser(0);
		State.Vote v = new State.Vote();
		v.voter = "outside";
		v.target = uid;
		// Midnight on the first day of last month in the system time zone, in epoch milliseconds,
		// so this single vote counts toward last month's ranking.
		v.time = LocalDate.now().withDayOfMonth(1).minusMonths(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		synchronized (STATE) {
			STATE.votes.add(v);
		}
		a = tab3();
		tab(a, 1);
		View reward = page(a, 1);
		g = claim(a, reward, 3);
		assertEquals("上月排名4", text(reward, R.id.starttop_tv));
		assertEquals("手机号码", text(g, R.id.good_tv2));
		// Two different phone numbers are rejected; for type 3 only the mobile number is stored.
		assertEquals("两次输入不一致", submit(a, g, "", "13900139000", "13900139001"));
		submit(a, g, "", "13900139000", "13900139000");
		assertEquals(Map.of("mobile", "13900139000"), claimed(uid));
	}

	@Test
	public void searchFindsByNameOrIdKeepsTheKeysAndVotes() throws Exception {
		// One vote is left today, as the search screen's header shows below.
		String me = newUser(1);
		click(tab3().findViewById(R.id.title_rightf));
		SearchActivity2 s = AppHost.follow();
		AppHost.waitFor(() -> s.findViewById(R.id.list_pb).getVisibility() == View.GONE);
		// A new user starts with no search-history tags, and searching with an empty key only
		// shows a toast.
		assertEquals(0, ((ViewGroup) s.findViewById(R.id.search_ll)).getChildCount());
		click(s.findViewById(R.id.search_sousuobt));
		assertEquals("请输入搜索关键字~！", toast());

		ListView lv = list(s.findViewById(android.R.id.content));
		EditText key = (EditText) s.findViewById(R.id.search_sousuoet);
		key.setText("小鱼");
		click(s.findViewById(R.id.search_sousuobt));
		AppHost.waitFor(() -> s.findViewById(R.id.xlist).getVisibility() == View.VISIBLE && rows(lv) == 1);
		assertEquals("小鱼", text(row(lv, 0), R.id.develper_renshu));
		key.setText("10002");
		click(s.findViewById(R.id.search_sousuobt));
		// A search by id replaces the earlier name result with that single developer.
		AppHost.waitFor(() -> ((StarListInfo) item(lv, 0)).getU_id().equals("10002"));
		assertEquals(1, rows(lv));
		AppHost.waitFor(() -> text(s, R.id.starttop_tv).equals("您今天还可以投1票"));
		vote(lv, "10002", true);
		assertEquals(1, votesOf(me));

		// The new search screen shows both earlier keys in a single tag; pressing its name text
		// searches by that name again and finds 10001.
		SearchActivity2 again = AppHost.start(new Intent(App.context, SearchActivity2.class));
		ViewGroup tags = (ViewGroup) again.findViewById(R.id.search_ll);
		AppHost.waitFor(() -> tags.getChildCount() == 1);
		assertEquals("10002", text(tags.getChildAt(0), R.id.mvg_tv1));
		assertEquals("小鱼", text(tags.getChildAt(0), R.id.mvg_tv2));
		click(tags.getChildAt(0).findViewById(R.id.mvg_tv2));
		ListView lv2 = list(again.findViewById(android.R.id.content));
		AppHost.waitFor(() -> rows(lv2) == 1 && ((StarListInfo) item(lv2, 0)).getU_id().equals("10001"));
		// Clearing the history empties the tags at once, and the server then drops the user's
		// stored searches.
		click(again.findViewById(R.id.search_huanyipi));
		assertEquals(0, tags.getChildCount());
		AppHost.waitFor(() -> {
			synchronized (STATE) {
				return !STATE.searches.containsKey(me);
			}
		});
	}
}
