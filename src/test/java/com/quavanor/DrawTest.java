/*
 * Drives the turntable draw screen and the list of apps that give more draws through their views,
 * and checks each outcome against the server's shared STATE, which is only read inside
 * synchronized (STATE) blocks. Spin tests wait until the remaining-count label matches the
 * server's ticket count before tapping. They detect the result dialog by comparing
 * ShadowDialog.getLatestDialog() with the one seen before the tap, and only then read the draw the
 * server stored. The list tests page the ListView by pulling, compare the listed ids with the
 * server's list, check the row buttons and the detail screen, and check that a destroyed screen
 * has unregistered its receiver.
 */
package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.TurntableActivity;
import com.quavanor.assistant.VotingOpportunitiesActivity;
import com.quavanor.bean.App_brean;
import com.quavanor.download.DownloadService;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.SlyderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The lucky draw and the list of apps that earn draws. */
public class DrawTest extends AppSteps {

	/**
	 * Reads the remaining draws from data.ticket in the server's answer to the surplus-ticket URL,
	 * without using the screen, so the label can be compared with the server's count.
	 */
	static int tickets(String uid) throws Exception {
		return call(null, UrlUtils.getSurplus_ticket(uid, App.sign)).getJSONObject("data").getInt("ticket");
	}

	@Test
	public void eachSpinStopsOnTheServersPrizeAndCountsDown() throws Exception {
		signInAs("10004");
		int left = tickets("10004");
		TurntableActivity t = fromTheDeveloperGrid(1, TurntableActivity.class);
		SlyderView wheel = (SlyderView) t.findViewById(R.id.slyderview);
		for (int spin = 0; spin < 2; spin++) {
			// A per-spin copy of left, because the lambdas below need an effectively final value.
			int before = left;
			AppHost.waitFor(() -> text(t, R.id.turntable_jhtv).equals("您还可以抽奖" + before + "次"));
			// Keeping the dialog seen before the tap lets the wait below recognise the result
			// dialog as a new instance, whatever dialogs were shown before.
			Dialog shown = ShadowDialog.getLatestDialog();
			click(t.findViewById(R.id.turntable_start));
			AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != shown);
			State.Prize won;
			// findFirst takes the user's first entry in STATE.draws as this spin's draw; place is
			// 1-based, so place 3 reads STATE.wheel.get(2).
			synchronized (STATE) {
				State.Draw last = STATE.draws.stream().filter(d -> d.u_id.equals("10004")).findFirst().get();
				won = STATE.wheel.get(last.place - 1);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(wheel.isStopRoter());
			View box = dialog.getWindow().getDecorView();
			// Place 6 expects its own fixed title and text; any other place expects the other
			// title and a message built from the prize's name and prize fields.
			assertEquals(won.place == 6 ? "谢谢参与" : "中奖啦", text(box, R.id.dialog_ltitle));
			assertEquals(won.place == 6 ? "很遗憾,您没有中奖,请再接再厉~！" : "恭喜您获得:\n" + won.name + "：" + won.prize,
					text(box, R.id.dialog_lcontent));
			// the pointer (at the top) shows the middle of the won place
			Field angle = SlyderView.class.getDeclaredField("angle");
			// angle is a private field of SlyderView and is read by reflection, so renaming it
			// there breaks this test.
			angle.setAccessible(true);
			// Six places of 60 degrees each, with the pointer on the middle of the place: place 1
			// gives (360 - 0.5 * 60) % 360 = 330, and place 6 gives 360 - 5.5 * 60 = 30.
			assertEquals((360 - (won.place - 0.5f) * 60) % 360, (float) angle.get(wheel), 0.01f);
			// A spin costs one ticket and adds the won prize's tickets, so 5 left with a prize of
			// 2 tickets gives 6; the next pass waits for the label to show this value.
			left = before - 1 + won.tickets;
			assertEquals(left, tickets("10004"));
			assertEquals("您还可以抽奖" + left + "次", text(t, R.id.turntable_jhtv));
			// Closing the dialog must hide it and leave the start button enabled for the next
			// spin.
			click(dialog.findViewById(R.id.delete_queding));
			assertFalse(dialog.isShowing());
			assertTrue(t.findViewById(R.id.turntable_start).isEnabled());
		}
	}

	@Test
	public void aSecondTapWhileTheDrawIsAskedForDrawsNothingMore() throws Exception {
		String uid = newUser(2);
		TurntableActivity t = fromTheDeveloperGrid(1, TurntableActivity.class);
		AppHost.waitFor(() -> text(t, R.id.turntable_jhtv).equals("您还可以抽奖2次"));
		Dialog shown = ShadowDialog.getLatestDialog();
		View start = t.findViewById(R.id.turntable_start);
		// Both taps are delivered before the first draw's answer can arrive, so the second one
		// lands while the request is still pending; exactly one draw may then be stored for the
		// user.
		tap(start);
		tap(start);
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != shown);
		settle();
		synchronized (STATE) {
			assertEquals(1, STATE.draws.stream().filter(d -> d.u_id.equals(uid)).count());
		}
	}

	/** A finger tapping the middle of the view, and what the tap posted. */
	private static void tap(View v) {
		// Both events share the down time t, and the up event comes 50 ms later, well under the
		// long-press timeout, at the centre of the view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2, 0));
		// Idling the host runs whatever the touch handling posted before the caller checks
		// anything.
		AppHost.idle();
	}

	@Test
	public void withoutDrawsTheSpinIsRefusedAndMoreChancesOpensTheList() throws Exception {
		String uid = newUser(0);
		TurntableActivity t = fromTheDeveloperGrid(1, TurntableActivity.class);
		AppHost.waitFor(() -> text(t, R.id.turntable_jhtv).equals("您还可以抽奖0次"));
		// With zero draws the refusal must show in turntable_totv, and STATE must hold no draw for
		// this user.
		click(t.findViewById(R.id.turntable_start));
		assertEquals(View.VISIBLE, t.findViewById(R.id.turntable_totv).getVisibility());
		assertEquals("暂无抽奖机会！", text(t, R.id.turntable_totv));
		// Host time moves on by a second before the check that the wheel is stopped.
		AppHost.advance(1000);
		assertTrue(((SlyderView) t.findViewById(R.id.slyderview)).isStopRoter());
		synchronized (STATE) {
			assertTrue(STATE.draws.stream().noneMatch(d -> d.u_id.equals(uid)));
		}
		// turntable_zjtv must start VotingOpportunitiesActivity.
		click(t.findViewById(R.id.turntable_zjtv));
		AppHost.started(VotingOpportunitiesActivity.class);
	}

	@Test
	public void drawChancesArePagedAndEachCanBeDownloadedOpenedOrShown() throws Exception {
		signInAs("10003");
		// The installed package makes its row offer opening, rather than downloading, further
		// down.
		install("com.example.appmaker", 0);
		ComponentName main = new ComponentName("com.example.appmaker", "com.example.appmaker.Main");
		VotingOpportunitiesActivity v = AppHost.start(new Intent(App.context, VotingOpportunitiesActivity.class));
		ListView lv = list(v.findViewById(android.R.id.content));
		// The first page shows 10 rows, and one pull must bring the count to 12.
		AppHost.waitFor(() -> rows(lv) == 10);
		assertEquals(View.VISIBLE, v.findViewById(R.id.startop).getVisibility());
		assertEquals("联网打开下列应用后增加(日限6次)", text(v, R.id.starttop_tv));
		assertFalse(v.findViewById(R.id.starttop_bt1).isShown());

		pull(lv, false);
		AppHost.waitFor(() -> rows(lv) == 12);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 12; i++)
			ids.add(((App_brean) item(lv, i)).getAppid());
		synchronized (STATE) {
			// Compared as sets, so row order does not matter, but every id the server lists must
			// be shown.
			assertEquals(new HashSet<String>(STATE.lists.get("add_ticket")), new HashSet<String>(ids));
		}
		// made is the row of app 43387, which must offer opening; other is index 1 if made is 0,
		// otherwise index 0.
		int made = ids.indexOf("43387"), other = made == 0 ? 1 : 0;
		View row = row(lv, other);
		assertEquals("下载", text(row, R.id.app_xziv));
		click(row.findViewById(R.id.app_xziv));
		// A download is checked twice: the download manager gets an entry for the row's appid, and
		// then an intent with the APK MIME type is started.
		AppHost.waitFor(() -> DownloadService.getDownloadManager(App.context).getDownloadInfo3(ids.get(other)) != null);
		AppHost.waitFor(() -> {
			Intent installer = AppHost.nextStarted();
			return installer != null && "application/vnd.android.package-archive".equals(installer.getType());
		});
		row = row(lv, made);
		assertEquals("打开", text(row, R.id.app_xziv));
		click(row.findViewById(R.id.app_xziv));
		Intent open = AppHost.nextStarted();
		// Started intents are read until one targets the installed package's Main component.
		while (!main.equals(open.getComponent()))
			open = AppHost.nextStarted();

		// Tapping a row away from its button must open the detail screen with that row's appid.
		tapRow(lv, 1);
		Intent detail = AppHost.started(App_info_Activity.class);
		assertEquals(ids.get(1), detail.getStringExtra("appid"));
	}

	@Test
	public void aFailedPageKeepsTheShownChancesAndTheClosedScreenLetsGoOfItsReceiver() throws Exception {
		signInAs("10003");
		// Built with an ActivityController rather than AppHost.start so that the test drives
		// pause, stop and destroy itself.
		ActivityController<VotingOpportunitiesActivity> c = Robolectric
				.buildActivity(VotingOpportunitiesActivity.class, new Intent(App.context, VotingOpportunitiesActivity.class)).setup();
		ListView lv = list(c.get().findViewById(android.R.id.content));
		AppHost.waitFor(() -> rows(lv) == 10);
		failing("market/add_ticket", () -> {
			pull(lv, false);
			AppHost.waitFor(() -> "网络不给力，请稍后再试".equals(toast()));
		});
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.xlist).getVisibility());
		// The failed page must leave the 10 rows of the first page in place.
		assertEquals(10, rows(lv));
		c.pause().stop().destroy();
		// After destroy, no registered receiver may still be a Myreceiver.
		assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof VotingOpportunitiesActivity.Myreceiver));
	}
}
