/*
 * Drives the developer tab, a signed-in author's works list and the developer profile screen
 * through the app's UI. Each test checks which screen a tap starts and which figures appear,
 * comparing them with the stub server's state. The tests build on AppSteps helpers such as
 * startMain, signIn, tab, click, rows and server, and on AppHost, which starts activities,
 * advances the clock and hands back the intents the app started. Server state is read and changed
 * only inside server(...) lambdas. The works test lends eleven catalogue apps to its user and
 * gives back their authors and works counts in a finally block, so later tests find the catalogue
 * as it was.
 */
package com.quavanor;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.AppWorksList;
import com.quavanor.assistant.CollarWagesActivity;
import com.quavanor.assistant.Developerinfo_Activity;
import com.quavanor.assistant.ExchangeActivity;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.ModifyingDataActivity;
import com.quavanor.assistant.NoviceActivity;
import com.quavanor.assistant.PullToZoomScrollActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.StatisticsActivity;
import com.quavanor.assistant.TurntableActivity;
import com.quavanor.assistant.UserlogoutActivity;
import com.quavanor.assistant.WageActivity;
import com.quavanor.assistant.dialog.DeleteDialog;
import com.quavanor.bean.DeveloperStateBean;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.IntentUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The developer tab, a developer's works and a developer's profile. */
public class DeveloperZoneTest extends AppSteps {

	/** MainActivity's centre button shows the developer tab, whose content is PullToZoomScrollActivity. */
	private PullToZoomScrollActivity developerTab() {
		MainActivity main = startMain();
		AppHost.advance(1500); // its start-up recommendation
		// Draining after the 1.5 s advance lets the start-up work finish before the tab is read,
		// so later taps see a settled screen.
		AppHost.drain();
		return tab(main, 2);
	}

	@Test
	public void developerTabOpensItsSixScreensBehindTheLoginGate() {
		PullToZoomScrollActivity zone = developerTab();
		View header = zone.findViewById(R.id.profile_iv);
		// The cast truncates after the double arithmetic; for example a width of 1000 gives
		// 1000/12*5 = 416.67, so the header must be 416 pixels high.
		assertEquals((int) (App.sWidth / 12d * 5d), header.getLayoutParams().height);
		GridView grid = (GridView) zone.findViewById(R.id.profile_gv);
		// The grid has six cells, matched index by index against the two arrays of expected
		// screens below.
		assertEquals(6, rows(grid));
		// While signed out the title bar's avatar is hidden; after sign-in it appears and leads to
		// the profile editor.
		assertEquals(View.GONE, zone.findViewById(R.id.title_log).getVisibility());

		// Signed out, the gated items open the login screen; 新手必读 and 开发者社区 open as they are.
		Class<?>[] signedOut = { UserlogoutActivity.class, UserlogoutActivity.class, UserlogoutActivity.class,
				NoviceActivity.class, Developerinfo_Activity.class, UserlogoutActivity.class };
		// Each tap at index i must start exactly signedOut[i].
		for (int i = 0; i < 6; i++) {
			tapRow(grid, i);
			AppHost.started(signedOut[i]);
		}

		// signIn returns the new user's uid, and the tab is rebuilt afterwards so that it reads
		// the signed-in state.
		String uid = signIn("网格");
		zone = developerTab();
		grid = (GridView) zone.findViewById(R.id.profile_gv);
		View avatar = zone.findViewById(R.id.title_log);
		assertEquals(View.VISIBLE, avatar.getVisibility());
		click(avatar);
		AppHost.started(ModifyingDataActivity.class);
		Class<?>[] signedIn = { AppWorksList.class, TurntableActivity.class, WageActivity.class,
				NoviceActivity.class, Developerinfo_Activity.class, ExchangeActivity.class };
		for (int i = 0; i < 6; i++) {
			tapRow(grid, i);
			Intent next = AppHost.started(signedIn[i]);
			// Only the works list, at row 0, is checked for the uid extra; the other screens are
			// checked by class alone.
			if (i == 0) {
				assertEquals(uid, next.getStringExtra("uid"));
			}
		}
	}

	@Test
	public void myWorksShowTheNewestOnTopPageOnAndDeleteOnlyWhenConfirmed() {
		String uid = signIn("作者");
		Map<String, String> authors = new HashMap<String, String>();
		Map<String, String> counts = new HashMap<String, String>();
		// Eleven catalogue apps become this user's works for the test: a first page of ten and one more.
		List<State.App> mine = server(s -> {
			// Works counts are captured before anything changes so that the finally block can put
			// every user's count back.
			s.users.values().forEach(u -> counts.put(u.u_id, u.works_count));
			List<State.App> apps = new ArrayList<State.App>(s.apps.values());
			apps.sort(Comparator.comparingInt((State.App a) -> a.id).reversed());
			apps = apps.subList(0, 11);
			for (State.App a : apps) {
				// Each original author is kept per appid, so every lent app can be returned to its
				// author.
				authors.put(a.appid, a.author);
				a.author = uid;
			}
			return apps;
		});
		try {
			AppWorksList works = AppHost.start(new Intent(App.context, AppWorksList.class).putExtra("uid", uid));
			ListView list = list(works.findViewById(R.id.hot_list));
			AppHost.waitFor(() -> rows(list) == 10);
			// The top card repeats the newest work, which is also row 0 of the list.
			View card = works.findViewById(R.id.hot_list_top);
			assertEquals(View.VISIBLE, card.getVisibility());
			assertEquals(mine.get(0).appname, text(card, R.id.app_name));
			assertEquals(mine.get(0).appname, text(row(list, 0), R.id.app_name));
			// This pull loads the next page, which adds the eleventh work as row 10.
			pull(list, false);
			AppHost.waitFor(() -> rows(list) == 11);
			assertEquals(mine.get(10).appname, text(row(list, 10), R.id.app_name));
			tapRow(list, 10);
			assertEquals(mine.get(10).appid, AppHost.started(App_info_Activity.class).getStringExtra("appid"));

			// The title's right button puts a management fragment into the hot_list container, and
			// its list is read from that fragment.
			click(works.findViewById(R.id.title_rightf));
			Fragment manage = works.getSupportFragmentManager().findFragmentById(R.id.hot_list);
			ListView managed = list(manage.getView());
			AppHost.waitFor(() -> rows(managed) == 10);
			assertEquals("管理作品", text(manage.getView(), R.id.title_text));
			// The first pass cancels on row 2, so nothing is deleted; the second confirms on row
			// 1. In both cases the dialog must close.
			for (int id : new int[] { R.id.delete_quxiao, R.id.delete_queding }) { // row 2 kept, row 1 deleted
				click(row(managed, id == R.id.delete_quxiao ? 2 : 1).findViewById(R.id.app_xziv));
				Dialog ask = ShadowDialog.getLatestDialog();
				assertTrue(ask instanceof DeleteDialog && ask.isShowing());
				click(ask.findViewById(id));
				assertFalse(ask.isShowing());
			}
			// The single confirmed delete leaves nine rows, and the old row 2 moves up to row 1.
			AppHost.waitFor(() -> rows(managed) == 9);
			assertEquals(mine.get(2).appname, text(row(managed, 1), R.id.app_name));
			// The server clears the deleted app's author instead of removing the app, so ten of
			// the eleven apps still name the user.
			assertNull(server(s -> s.apps.get(mine.get(1).appid).author));
			assertEquals(10L, (long) server(s -> s.apps.values().stream().filter(a -> uid.equals(a.author)).count()));
		} finally {
			// This block runs even when an assertion fails, so other tests still find the original
			// authors and counts.
			server(s -> {
				authors.forEach((appid, author) -> s.apps.get(appid).author = author);
				// getOrDefault leaves any user missing from the snapshot at their current count.
				s.users.values().forEach(u -> u.works_count = counts.getOrDefault(u.u_id, u.works_count));
				return null;
			});
		}
	}

	@Test
	public void managedWorksRefreshedWithoutAListLoadAgainAndALeftListLetsItsFailureGo() throws Exception {
		signInAs("10001");
		AppWorksList works = AppHost.start(new Intent(App.context, AppWorksList.class).putExtra("uid", "10001"));
		click(works.findViewById(R.id.title_rightf));
		Fragment manage = works.getSupportFragmentManager().findFragmentById(R.id.hot_list);
		ListView managed = list(manage.getView());
		AppHost.waitFor(() -> rows(managed) > 0);
		View reload = manage.getView().findViewById(R.id.chongxinjiazai);
		// While answering is in effect, user/works replies with success and null data, and the
		// refresh must then show the reload button.
		answering("user/works", r -> com.quavanor.stubserver.Reply.ok("获取成功", null), () -> {
			pull(managed, true);
			AppHost.waitFor(reload::isShown);
		});
		// Outside the answering block the normal reply is back, so the reload fills the list
		// again.
		click(reload);
		AppHost.waitFor(() -> rows(managed) > 0);
		// With user/works failing, the reload is started and the screen is left at once, so the
		// failure comes back after the list is gone.
		failing("user/works", () -> leavingWhileLoading(() -> {
			click(reload);
			works.onBackPressed();
			AppHost.idle();
		}));
	}

	@Test
	public void aPosterOpensTheirProfileWithTheirFiguresAndTheirOwnButtons() {
		String uid = signIn("主页");
		publish("我的第一条动态，大家好");
		Developerinfo_Activity community = AppHost.start(new Intent(App.context, Developerinfo_Activity.class));
		// The posts list sits in the community screen's first fragment; waiting for more than one
		// row ensures another poster can be found below.
		ListView posts = list(community.getSupportFragmentManager().getFragments().get(0).getView());
		AppHost.waitFor(() -> rows(posts) > 1);

		// Row 0 is the post just published, so its profile must be the signed-in user's.
		View mine = profile(posts, 0, uid);
		State.User me = server(s -> s.users.get(uid));
		assertEquals("主页", text(mine, R.id.devel_name));
		// plac is converted with String.valueOf, while ticket, bonus and all_award are compared as
		// strings.
		assertEquals(String.valueOf(me.plac), text(mine, R.id.developrinfo_bypmtv));
		assertEquals(me.ticket, text(mine, R.id.developrinfo_hdzctv));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.devel_infoll).getVisibility());
		// These are parallel arrays: the button at index i must open opens[i].
		int[] buttons = { R.id.devel_duihuan, R.id.devel_tongji, R.id.devel_shezhi };
		Class<?>[] opens = { ExchangeActivity.class, StatisticsActivity.class, ModifyingDataActivity.class };
		for (int i = 0; i < 3; i++) {
			click(mine.findViewById(buttons[i]));
			AppHost.started(opens[i]);
		}
		// Tapping this figure reveals the second panel with the bonus, the total award and the
		// wage button.
		click(mine.findViewById(R.id.developrinfo_bygztv));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.developrinfo_ll2).getVisibility());
		assertEquals(me.bonus, text(mine, R.id.developrinfo_jjtv));
		assertEquals(me.all_award, text(mine, R.id.developrinfo_qqtv));
		assertEquals("我要领取工资", text(mine, R.id.developrinfo_bt));
		click(mine.findViewById(R.id.developrinfo_bt));
		Intent wages = AppHost.started(CollarWagesActivity.class);
		// Because getIntExtra defaults to 0, a missing extra would fail here against the expected
		// 2.
		assertEquals(2, wages.getIntExtra("index", 0));

		// Another developer's page has the figures but not the own buttons.
		int other = 1;
		// The search starts after row 0 and skips any further posts by this user, stopping at the
		// first other poster.
		while (uid.equals(((DeveloperStateBean.DeveloperState) item(posts, other)).getU_id())) {
			other++;
		}
		DeveloperStateBean.DeveloperState post = item(posts, other);
		View theirs = profile(posts, other, post.getU_id());
		assertEquals(post.getNickname(), text(theirs, R.id.devel_name));
		// Another developer's profile hides the own-buttons row and the wage button.
		assertEquals(View.GONE, theirs.findViewById(R.id.devel_infoll).getVisibility());
		assertEquals(View.GONE, theirs.findViewById(R.id.developrinfo_bt).getVisibility());
	}

	@Test
	public void twoProfilesOpenAtOnceEachKeepTheirOwnPictures() {
		// Two profiles are started back to back, so the second one loads while the first is still
		// alive.
		Developerinfo_Activity first = AppHost.start(new Intent(App.context, Developerinfo_Activity.class).putExtra("uid", "10001"));
		View mine = loaded(first);
		loaded(AppHost.start(new Intent(App.context, Developerinfo_Activity.class).putExtra("uid", "10002")));
		// The first profile comes to the front again.
		new Instrumentation().callActivityOnPause(first);
		new Instrumentation().callActivityOnResume(first);
		AppHost.idle();
		assertEquals(server(s -> s.users.get("10001").headimg), mine.findViewById(R.id.devel_iv).getTag());
	}

	/** The profile's view once it has loaded. */
	private static View loaded(Developerinfo_Activity page) {
		// The view waited on belongs to the first fragment; developer_ll stays hidden until the
		// profile's data has arrived.
		View v = page.getSupportFragmentManager().getFragments().get(0).getView();
		AppHost.waitFor(() -> v.findViewById(R.id.developer_ll).isShown());
		return v;
	}

	/** Taps the poster of row i and opens the profile it asks for; answers the profile's view once loaded. */
	private View profile(ListView posts, int i, String uid) {
		// mess_headll is the poster's header inside a row, and tapping it asks for that poster's
		// profile.
		click(row(posts, i).findViewById(R.id.mess_headll));
		Intent next = AppHost.started(Developerinfo_Activity.class);
		assertEquals(uid, next.getStringExtra("uid"));
		// The intent the app asked for is started here to obtain the profile activity.
		Developerinfo_Activity page = AppHost.start(next);
		View v = page.getSupportFragmentManager().getFragments().get(0).getView();
		AppHost.waitFor(() -> v.findViewById(R.id.developer_ll).getVisibility() == View.VISIBLE);
		return v;
	}

	@Test
	public void withoutWorksOrAKnownUserTheScreensOfferAReloadThatLoadsAgain() throws Exception {
		String uid = signIn("新人");
		AppWorksList works = AppHost.start(new Intent(App.context, AppWorksList.class).putExtra("uid", uid));
		// With no works, the list and the top card are hidden and the reload button shows.
		AppHost.waitFor(() -> works.findViewById(R.id.xlist).getVisibility() == View.GONE);
		assertEquals(View.GONE, works.findViewById(R.id.hot_list_top).getVisibility());
		assertTrue(works.findViewById(R.id.chongxinjiazai).isShown());
		// The same when the server answers the first page with success and no works.
		answering("user/works", r -> com.quavanor.stubserver.Reply.ok("获取成功", new ArrayList<Object>()), () -> {
			AppWorksList none = AppHost.start(new Intent(App.context, AppWorksList.class).putExtra("uid", uid));
			AppHost.waitFor(() -> none.findViewById(R.id.xlist).getVisibility() == View.GONE);
			assertEquals(View.GONE, none.findViewById(R.id.hot_list_top).getVisibility());
		});

		// A profile the server does not know yet: the reload asks again once the user exists.
		String next = server(s -> String.valueOf(s.nextUid));
		IntentUtils.getDeveloperinfo(works, next);
		// follow starts the profile activity that getDeveloperinfo asked for.
		Developerinfo_Activity page = AppHost.follow(Developerinfo_Activity.class);
		View v = page.getSupportFragmentManager().getFragments().get(0).getView();
		View reload = v.findViewById(R.id.chongxinjiazai);
		AppHost.waitFor(reload::isShown);
		assertEquals(View.GONE, v.findViewById(R.id.developer_ll).getVisibility());
		// Signing in now creates exactly that user, which the uid comparison confirms, so the
		// reload can find them.
		assertEquals(next, signIn("后来者"));
		click(reload);
		AppHost.waitFor(() -> v.findViewById(R.id.developer_ll).isShown());
		assertEquals("后来者", text(v, R.id.devel_name));
		assertFalse(reload.isShown());
	}
}
