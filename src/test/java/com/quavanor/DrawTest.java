package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavanor.assistant.App;
import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.PullToZoomScrollActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.TurntableActivity;
import com.quavanor.assistant.VotingOpportunitiesActivity;
import com.quavanor.bean.App_brean;
import com.quavanor.download.DownloadService;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.view.SlyderView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The lucky draw and the list of apps that earn draws. */
public class DrawTest extends Signed {

	private static TurntableActivity wheelFromTheGrid() {
		PullToZoomScrollActivity zone = AppHost.start(new Intent(App.context, PullToZoomScrollActivity.class));
		GridView grid = (GridView) zone.findViewById(R.id.profile_gv);
		grid.performItemClick(null, 1, 1);
		return AppHost.follow();
	}

	@Test
	public void eachSpinStopsOnTheServersPrizeAndCountsDown() throws Exception {
		signIn("10004");
		int left = tickets("10004");
		TurntableActivity t = wheelFromTheGrid();
		SlyderView wheel = (SlyderView) t.findViewById(R.id.slyderview);
		for (int spin = 0; spin < 2; spin++) {
			int before = left;
			AppHost.waitFor(() -> text(t, R.id.turntable_jhtv).equals("您还可以抽奖" + before + "次"));
			Dialog shown = ShadowDialog.getLatestDialog();
			click(t.findViewById(R.id.turntable_start));
			AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != shown);
			State.Prize won;
			synchronized (state()) {
				State.Draw last = state().draws.stream().filter(d -> d.u_id.equals("10004")).findFirst().get();
				won = state().wheel.get(last.place - 1);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(wheel.isStopRoter());
			View box = dialog.getWindow().getDecorView();
			assertEquals(won.place == 6 ? "谢谢参与" : "中奖啦", text(box, R.id.dialog_ltitle));
			assertEquals(won.place == 6 ? "很遗憾,您没有中奖,请再接再厉~！" : "恭喜您获得:\n" + won.name + "：" + won.prize,
					text(box, R.id.dialog_lcontent));
			// the pointer (at the top) shows the middle of the won place
			Field angle = SlyderView.class.getDeclaredField("angle");
			angle.setAccessible(true);
			assertEquals((360 - (won.place - 0.5f) * 60) % 360, (float) angle.get(wheel), 0.01f);
			left = before - 1 + won.tickets;
			assertEquals(left, tickets("10004"));
			assertEquals("您还可以抽奖" + left + "次", text(t, R.id.turntable_jhtv));
			click(dialog.findViewById(R.id.delete_queding));
			assertFalse(dialog.isShowing());
			assertTrue(t.findViewById(R.id.turntable_start).isEnabled());
		}
	}

	@Test
	public void withoutDrawsTheSpinIsRefusedAndMoreChancesOpensTheList() throws Exception {
		String uid = newUser(0);
		TurntableActivity t = wheelFromTheGrid();
		AppHost.waitFor(() -> text(t, R.id.turntable_jhtv).equals("您还可以抽奖0次"));
		click(t.findViewById(R.id.turntable_start));
		assertEquals(View.VISIBLE, t.findViewById(R.id.turntable_totv).getVisibility());
		assertEquals("暂无抽奖机会！", text(t, R.id.turntable_totv));
		AppHost.advance(1000);
		assertTrue(((SlyderView) t.findViewById(R.id.slyderview)).isStopRoter());
		synchronized (state()) {
			assertTrue(state().draws.stream().noneMatch(d -> d.u_id.equals(uid)));
		}
		click(t.findViewById(R.id.turntable_zjtv));
		assertEquals(VotingOpportunitiesActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void drawChancesArePagedAndEachCanBeDownloadedOpenedOrShown() throws Exception {
		signIn("10003");
		PackageInfo maker = new PackageInfo();
		maker.packageName = "com.example.appmaker";
		ComponentName main = new ComponentName(maker.packageName, "com.example.appmaker.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(App.context.getPackageManager()).installPackage(maker);
		shadowOf(App.context.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(App.context.getPackageManager()).addIntentFilterForActivity(main, launcher);
		VotingOpportunitiesActivity v = AppHost.start(new Intent(App.context, VotingOpportunitiesActivity.class));
		ListView lv = list(v.findViewById(android.R.id.content));
		AppHost.waitFor(() -> rows(lv).getCount() == 10);
		assertEquals(View.VISIBLE, v.findViewById(R.id.startop).getVisibility());
		assertEquals("联网打开下列应用后增加(日限6次)", text(v, R.id.starttop_tv));

		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) v.findViewById(R.id.xlist);
		Field l2 = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		l2.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) l2.get(ptr)).onPullUpToRefresh(ptr);
		AppHost.waitFor(() -> rows(lv).getCount() == 12);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 12; i++)
			ids.add(((App_brean) rows(lv).getItem(i)).getAppid());
		synchronized (state()) {
			assertEquals(new HashSet<String>(state().lists.get("add_ticket")), new HashSet<String>(ids));
		}
		int made = ids.indexOf("43387"), other = made == 0 ? 1 : 0;
		View row = row(lv, other);
		assertEquals("下载", text(row, R.id.app_xziv));
		click(row.findViewById(R.id.app_xziv));
		AppHost.waitFor(() -> DownloadService.getDownloadManager(App.context).getDownloadInfo3(ids.get(other)) != null);
		AppHost.waitFor(() -> {
			Intent installer = AppHost.nextStarted();
			return installer != null && "application/vnd.android.package-archive".equals(installer.getType());
		});
		row = row(lv, made);
		assertEquals("打开", text(row, R.id.app_xziv));
		click(row.findViewById(R.id.app_xziv));
		Intent open = AppHost.nextStarted();
		while (!main.equals(open.getComponent()))
			open = AppHost.nextStarted();

		tapRow(lv, 1);
		Intent detail = AppHost.nextStarted();
		assertEquals(App_info_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ids.get(1), detail.getStringExtra("appid"));
	}
}
