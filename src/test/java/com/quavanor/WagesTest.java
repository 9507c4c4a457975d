/*
 * Tests the developer wage screens: WageActivity's works and visits pages, CollarWagesActivity's
 * task and attendance pages, and StatisticsActivity's charts and record lists. day writes a user's
 * task record for a date straight into STATE, so a test can set progress before it opens a screen.
 * sameRows and sameChart compare what a page shows with JSON fetched from the server through call
 * and UrlUtils. The last two tests run screens under refusing, failing and leavingWhileLoading and
 * leave or destroy them while requests are pending.
 */
package com.quavanor;

import static org.junit.Assert.*;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.quavanor.assistant.App;
import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.CollarWagesActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.StatisticsActivity;
import com.quavanor.assistant.SubmitCommentActivity;
import com.quavanor.assistant.Tab3Activity;
import com.quavanor.assistant.WageActivity;
import com.quavanor.assistant.dialog.ShareDialog;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;

/** Developer wages: the works page and its visits, the day's tasks, attendance and the earnings. */
public class WagesTest extends AppSteps {

	/** Marks the user's day done or partly done on the server. */
	private static void day(String uid, LocalDate d, boolean publish, int votes) {
		synchronized (STATE) {
			// Records are keyed by uid and the ISO date joined with "|"; computeIfAbsent reuses an
			// existing record, so a later call for the same day overwrites its fields.
			State.Day day = STATE.days.computeIfAbsent(uid + "|" + d, k -> new State.Day());
			// The start time is stored in seconds, not milliseconds.
			day.start = System.currentTimeMillis() / 1000;
			day.publish = publish;
			day.votes = votes;
		}
	}

	/** Checks a record list against the server's rows: time, amount (with its type if typed), status. */
	private static void sameRows(ListView lv, JSONArray server, boolean typed) throws Exception {
		// The wait for the row count comes first, so the loop never reads a row that is not there
		// yet.
		AppHost.waitFor(() -> rows(lv) == server.length());
		for (int i = 0; i < server.length(); i++) {
			JSONObject r = server.getJSONObject(i);
			View row = row(lv, i);
			assertEquals(r.getString("add_time"), text(row, R.id.statistics_listtv1));
			// When typed, the type text follows the amount with no separator between them.
			assertEquals(r.getString("money") + (typed ? r.getString("type") : ""), text(row, R.id.statistics_listtv2));
			assertEquals(r.getString("status"), text(row, R.id.statistics_listtv3));
		}
	}

	@Test
	public void worksPageIsSharedAndPreviewedAndItsVisitsListed() throws Exception {
		signInAs("10001");
		WageActivity a = fromTheDeveloperGrid(2, WageActivity.class);
		View bonus = page(a, 0);
		AppHost.waitFor(() -> text(bonus, R.id.bonusvotes_tv).equals("您已开发了应用，分享给好友为您拉票吧"));
		assertEquals(View.VISIBLE, bonus.findViewById(R.id.bon_yulan).getVisibility());
		assertEquals("分享", text(bonus, R.id.bon_fenxiang));
		String works = UrlUtils.getShare(a, "10001");
		// The share address carries the user id and this device's code from ToolUtils.getImis.
		assertEquals(SERVER + "/v3/wap/works_list?uid=10001&phone_code=" + ToolUtils.getImis(a), works);
		click(bonus.findViewById(R.id.bon_fenxiang));
		Intent share = AppHost.started(ShareDialog.class);
		assertEquals(works, share.getStringExtra("url"));
		// The works page is shared with the appid "-2", and the developer's name is used as the
		// title.
		assertEquals("-2", share.getStringExtra("appid"));
		assertEquals("小鱼", share.getStringExtra("title"));
		click(bonus.findViewById(R.id.bon_yulan));
		Intent preview = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, preview.getAction());
		assertEquals(works, preview.getDataString());
		int visited = server(s -> s.visits.size());
		server(s -> s.users.get("10001").phone_code = ToolUtils.getImis(a)); // 小鱼 shares from this device
		request(null, works); // a friend opens the shared link
		// Opening the link once adds exactly one visit on the server.
		assertEquals(visited + 1, (int) server(s -> s.visits.size()));

		tab(a, 1);
		View visits = page(a, 1);
		assertEquals("访问", text(visits, R.id.statistics_listtv2));
		JSONArray server = call(null, UrlUtils.getVisit_record("10001", null, App.sign)).getJSONArray("data");
		// The visits list is compared only when the server has at least two visits, so the order
		// of more than one row is also checked.
		assertTrue(server.length() >= 2);
		sameRows(list(visits), server, true);
	}

	@Test
	public void fromAMessageTheVisitsShowFirstAndWithoutWorksTheAppMakerOpens() throws Exception {
		signInAs("10004");
		// The type extra 1 opens the visits page first.
		WageActivity a = AppHost.start(new Intent(App.context, WageActivity.class).putExtra("type", 1));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		tab(a, 0);
		View bonus = page(a, 0);
		// A user without works sees the text inviting them to build one, with the preview hidden
		// and the button starting App_info_Activity.
		AppHost.waitFor(() -> text(bonus, R.id.bonusvotes_tv).equals("您还没有开发应用，快来开发一款吧"));
		assertEquals(View.GONE, bonus.findViewById(R.id.bon_yulan).getVisibility());
		assertEquals("立即开发", text(bonus, R.id.bon_fenxiang));
		click(bonus.findViewById(R.id.bon_fenxiang));
		Intent maker = AppHost.started(App_info_Activity.class);
		assertEquals("43387", maker.getStringExtra("appid"));
	}

	@Test
	public void theDaysTasksShowTheirStatesUntilTheSalaryIsPaid() throws Exception {
		String uid = newUser(0);
		// With publishing done and one vote of two, the page shows 2/3 progress and (1/2) for the
		// votes.
		day(uid, LocalDate.now(), true, 1);
		CollarWagesActivity a = AppHost.start(new Intent(App.context, CollarWagesActivity.class).putExtra("index", 1));
		View basic = page(a, 0);
		String progress = App.context.getString(R.string.jinrijindu);
		AppHost.waitFor(() -> text(basic, R.id.basic_tv12).equals(progress + "2/3"));
		assertEquals("已完成", text(basic, R.id.bas_tv1));
		assertEquals("(1/2)", text(basic, R.id.bas_tvlp));
		assertTrue(withText(basic, "为开发者投票").getWidth() > 0);
		// Claiming before every task is done only shows a toast.
		click(basic.findViewById(R.id.basic_tv12));
		assertEquals("请先完成任务", toast());

		click(basic.findViewById(R.id.bas_tv2ll));
		Intent votes = AppHost.started(CollarWagesActivity.class);
		// The second vote is recorded before the vote row's CollarWagesActivity starts, so the new
		// page shows the day as claimed, its button disabled and a usable balance of "2".
		day(uid, LocalDate.now(), true, 2);
		View again = page(AppHost.start(votes), 0);
		AppHost.waitFor(() -> text(again, R.id.basic_tv12).equals("今日已领取"));
		assertFalse(again.findViewById(R.id.basic_tv12).isEnabled());
		assertEquals("已完成", text(again, R.id.bas_tv2));
		assertEquals("2", call(null, UrlUtils.getNew_prize(uid, App.sign)).getJSONObject("data").getString("usable_money"));
	}

	@Test
	public void attendanceRewardsAreClaimedOnceEachWhenEarned() throws Exception {
		String uid = newUser(0);
		YearMonth last = YearMonth.now().minusMonths(1);
		// Every day of last month is marked with publishing and two votes.
		for (int d = 1; d <= last.lengthOfMonth(); d++)
			day(uid, last.atDay(d), true, 2);
		Tab3Activity ranking = AppHost.start(new Intent(App.context, Tab3Activity.class));
		// The ranking page's second button opens CollarWagesActivity on its attendance page, index
		// 1.
		click(page(ranking, 0).findViewById(R.id.starttop_bt2));
		CollarWagesActivity a = AppHost.follow(CollarWagesActivity.class);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		View sheet = page(a, 1);
		AppHost.waitFor(() -> text(sheet, R.id.tv_date).equals(YearMonth.now() + " 考勤表"));
		// The current month has no finished days yet, so its first reward is refused.
		click(sheet.findViewById(R.id.attendance_tv1));
		assertEquals("请先完成任务", toast());

		click(sheet.findViewById(R.id.tv_l));
		AppHost.waitFor(() -> text(sheet, R.id.tv_date).equals(last + " 考勤表"));
		GridView grid = (GridView) sheet.findViewById(R.id.grid_view);
		int done = 0;
		for (int i = 0; i < rows(grid); i++)
			done += text(row(grid, i), R.id.tv_incline).equals("已完成") ? 1 : 0;
		assertEquals(last.lengthOfMonth(), done);
		// getDayOfWeek runs from Monday 1 to Sunday 7, so % 7 gives the number of blank cells
		// before the first: 0 for a month starting on Sunday, 3 for one starting on Wednesday.
		int blank = last.atDay(1).getDayOfWeek().getValue() % 7;
		assertEquals("1", text(row(grid, blank), R.id.tv_date));
		assertEquals(last.lengthOfMonth(), ((ProgressBar) sheet.findViewById(R.id.attendance_pb)).getProgress());

		int[] buttons = { R.id.attendance_tv1, R.id.attendance_tv2, R.id.attendance_tv3 };
		// Each of the three rewards is claimed in turn, and each one's label changes once it is
		// taken.
		for (int b : buttons) {
			assertFalse(sheet.findViewById(b).isSelected());
			click(sheet.findViewById(b));
			AppHost.waitFor(() -> text(sheet, b).equals("已领取"));
			assertEquals("领取成功", toast());
		}
		// After all three are taken, pressing the third again only shows the toast.
		click(sheet.findViewById(R.id.attendance_tv3));
		assertEquals("请先完成任务", toast());
		synchronized (STATE) {
			// The claims are stored with types 4, 3 and 2, in the order the buttons were pressed,
			// and all of them are for last month.
			assertEquals(Arrays.asList(4, 3, 2), STATE.wageClaims.stream().filter(c -> c.u_id.equals(uid))
					.map(c -> c.type).collect(java.util.stream.Collectors.toList()));
			assertTrue(STATE.wageClaims.stream().filter(c -> c.u_id.equals(uid)).allMatch(c -> c.month.equals(last.toString())));
		}
	}

	@Test
	public void pagesMadeAgainLoadAgainAndTheBarSpansTheNodesFromTheFirstLoad() throws Exception {
		String uid = newUser(0);
		day(uid, LocalDate.now(), true, 1);
		// The index extra 2 opens the attendance page, index 1.
		CollarWagesActivity a = AppHost.start(new Intent(App.context, CollarWagesActivity.class).putExtra("index", 2));
		View sheet = page(a, 1);
		AppHost.waitFor(() -> text(sheet, R.id.tv_date).equals(YearMonth.now() + " 考勤表"));
		// Letting 100 ms pass gives the progress bar a layout with a width above zero.
		AppHost.advance(100);
		assertTrue(sheet.findViewById(R.id.attendance_pb).getWidth() > 0);
		// After the page is made again its grid must load again, and the task page keeps its 2/3
		// progress when it is remade.
		again(fragment(a, 1));
		GridView grid = (GridView) page(a, 1).findViewById(R.id.grid_view);
		AppHost.waitFor(() -> rows(grid) > 0);
		tab(a, 0);
		String progress = App.context.getString(R.string.jinrijindu);
		AppHost.waitFor(() -> text(page(a, 0), R.id.basic_tv12).equals(progress + "2/3"));
		again(fragment(a, 0));
		View basic = page(a, 0);
		AppHost.waitFor(() -> basic.findViewById(R.id.basic_sv).isShown());
		assertEquals(progress + "2/3", text(basic, R.id.basic_tv12));
	}

	@Test
	public void aPostAfterTheTasksFailedToLoadAndPagesLeftWhileLoadingLetTheirRepliesGo() throws Exception {
		newUser(0);
		// With the task list refused, the page still shows its scroll view, and a post sent from
		// SubmitCommentActivity is answered back to it.
		refusing("user/basic_task", () -> {
			CollarWagesActivity a = AppHost.start(new Intent(App.context, CollarWagesActivity.class).putExtra("index", 1));
			View basic = page(a, 0);
			AppHost.waitFor(() -> basic.findViewById(R.id.basic_sv).isShown());
			click(basic.findViewById(R.id.bas_tv1ll));
			SubmitCommentActivity submit = AppHost.follow(SubmitCommentActivity.class);
			((EditText) submit.findViewById(R.id.et_content)).setText("今天发一条动态");
			click(submit.findViewById(R.id.title_rightf));
			AppHost.waitFor(submit::isFinishing);
			AppHost.answer(a, submit);
		});
		leavingWhileLoading(() -> {
			CollarWagesActivity a = AppHost.start(new Intent(App.context, CollarWagesActivity.class).putExtra("index", 1));
			tab(a, 1);
			// Both pages are left while their requests may still be loading.
			leave(fragment(a, 0));
			leave(fragment(a, 1));
		});
	}

	/** Checks a statistics page's chart against the server's seven days (newest first). */
	private static void sameChart(View page, JSONArray days, String field) throws Exception {
		LineData data = ((LineChart) page.findViewById(R.id.chart1)).getData();
		// The x labels are fixed: five numbers, then 昨天 and 今天.
		assertEquals(Arrays.asList("0", "1", "2", "3", "4", "昨天", "今天"), data.getXVals());
		assertEquals(1, data.getDataSets().size());
		java.util.List<Entry> points = data.getDataSets().get(0).getYVals();
		assertEquals(7, points.size());
		for (Entry e : points)
			assertEquals(Float.parseFloat(days.getJSONObject(6 - e.getXIndex()).getString(field)), e.getVal(), 0f);
	}

	@Test
	public void earningsChartTheLastSevenDaysAndListTheIncome() throws Exception {
		signInAs("10001");
		StatisticsActivity a = AppHost.start(new Intent(App.context, StatisticsActivity.class));
		JSONObject wage = call(null, UrlUtils.getMygain("10001", "1", App.sign)).getJSONObject("data");
		View money = page(a, 0);
		AppHost.waitFor(() -> money.findViewById(R.id.statistics_main).getVisibility() == View.VISIBLE);
		sameChart(money, wage.getJSONArray("list"), "money");
		// Yesterday's amount must be above zero, so the chart check is not passed by all-zero
		// data.
		assertTrue(wage.getJSONArray("list").getJSONObject(1).getInt("money") > 0);
		assertEquals(wage.getJSONObject("today").getString("bonus"), text(money, R.id.statistics_jjtv));
		click(money.findViewById(R.id.statistics_ljtv));
		JSONObject all = wage.getJSONObject("all");
		// After statistics_ljtv is pressed the first figure shows the all-time bonus plus
		// b_salary.
		assertEquals(String.valueOf(all.getInt("bonus") + all.getInt("b_salary")), text(money, R.id.statistics_jjtv));
		assertEquals(all.getString("all_award"), text(money, R.id.statistics_qqtv));
		// statistics_bt shows the income records, which are compared untyped, while the vote
		// records below are compared with their types.
		click(money.findViewById(R.id.statistics_bt));
		sameRows((ListView) money.findViewById(R.id.xlist),
				call(null, UrlUtils.getIncome_money("10001", null, App.sign)).getJSONArray("data"), false);

		tab(a, 1);
		View votes = page(a, 1);
		JSONObject got = call(null, UrlUtils.getMygain("10001", "2", App.sign)).getJSONObject("data");
		AppHost.waitFor(() -> votes.findViewById(R.id.statistics_main).getVisibility() == View.VISIBLE);
		sameChart(votes, got.getJSONArray("list"), "ticket");
		assertEquals(got.getJSONObject("today").getString("like_ticket"), text(votes, R.id.statistics_hdzctv));
		click(votes.findViewById(R.id.statistics_bt));
		sameRows((ListView) votes.findViewById(R.id.xlist),
				call(null, UrlUtils.getIncome_ticket("10001", null, App.sign)).getJSONArray("data"), true);
	}

	@Test
	public void earningsLeftBeforeTheirAnswersComeLetThemBe() throws Exception {
		signInAs("10001");
		synchronized (STATE) { // the server answers the chart only once the screen is gone
			new Instrumentation().callActivityOnDestroy(AppHost.start(new Intent(App.context, StatisticsActivity.class)));
		}
		settle();
		// The income list request fails after the click, and the screen is destroyed before it
		// settles.
		failing("user/income_money", () -> {
			StatisticsActivity a = AppHost.start(new Intent(App.context, StatisticsActivity.class));
			View money = page(a, 0);
			AppHost.waitFor(() -> money.findViewById(R.id.statistics_main).isShown());
			assertTrue(money.findViewById(R.id.statistics_bt).performClick());
			new Instrumentation().callActivityOnDestroy(a);
			settle();
		});
	}
}
