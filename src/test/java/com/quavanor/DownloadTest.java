/*
 * Exercises the download flow end to end. Buttons on list rows and detail cards start downloads
 * through DownloadManager against the stub server. Finished files start installer intents, and
 * package-added broadcasts complete an install and report it. The download manager screen counts,
 * deletes, clears and updates its tasks. While a test holds the STATE monitor the server sends no
 * reply, so a download can be seen in its started or paused state before its bytes arrive.
 * recommend swaps the server's authrecommend list and keeps the original in savedRec, which the
 * @After hook puts back.
 */
package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.Download_Activity;
import com.quavanor.assistant.IndividualActivity;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.Rec_Activity;
import com.quavanor.assistant.swipemenulistview.SwipeMenuListView;
import com.quavanor.bean.Pagerinfo;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.SharedUtils;
import com.quavanor.util.ToolUtils;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Downloads from the lists, installs, the download manager, updatable apps and Wi-Fi only. */
public class DownloadTest extends AppSteps {
	/**
	 * Holds the server's recommendation list as it was before the first recommend call in a test,
	 * or null when there is nothing to restore.
	 */
	private static List<String> savedRec;

	@After
	public void restoreServer() {
		restoreRecommendations();
	}

	/**
	 * The list is put back under the STATE lock, and savedRec is then cleared so the next test
	 * starts with nothing saved.
	 */
	static void restoreRecommendations() {
		if (savedRec != null)
			synchronized (STATE) {
				STATE.lists.put("authrecommend", savedRec);
			}
		savedRec = null;
	}

	@Test
	public void downloadFromAppListInstallsReportsAndOpens() throws Exception {
		// Tab 1 is the app list, whose rows carry the download buttons.
		Activity apps = tab(startMain(), 1);
		tapAppButton(row(apps, "清理大师"));
		// the other from its detail card
		View music = row(apps, "轻听音乐");
		ListView list = (ListView) music.getParent();
		// An item click at the row's own position opens that app's detail screen.
		list.performItemClick(music, list.getPositionForView(music), 0);
		App_info_Activity detail = over(apps);
		View card = detail.findViewById(R.id.tab_list_tab2);
		// This waits until the card shows the tapped app rather than one loaded earlier.
		AppHost.waitFor(() -> card.isShown() && text(card, R.id.app_name).equals("轻听音乐"));
		synchronized (STATE) { // the card follows the download once it has started
			tapAppButton(card);
			AppHost.idle();
			// No data can arrive while the lock is held, so the card must show the pause label.
			assertEquals("暂停", text(card, R.id.app_xziv));
		}
		DownloadManager dm = dm();
		// Waiting for both downloads to reach the count read by getDownloadInfoListCount2 is what
		// turns the card's label to 安装.
		AppHost.waitFor(() -> dm.getDownloadInfoListCount2() == 2);
		assertEquals("安装", text(card, R.id.app_xziv));
		// back finishes the detail screen and resumes the list that was paused by over.
		back(detail, apps);
		assertEquals("安装", label(apps, "清理大师"));
		assertEquals("已下载", text(row(apps, "清理大师"), R.id.app_xiazai_tv));
		String apk = dm.getDownloadInfo2("10001").getFileSavePath();
		assertTrue(apk, apk.contains("/Assistant/apk/com.example.cleaner_"));
		Set<String> opened = new HashSet<String>();
		// One installer intent arrives per finished download, in either order, which is why a set
		// is compared.
		for (int i = 0; i < 2; i++) {
			Intent installer = waitStarted();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			opened.add(installer.getData().getPath());
		}
		assertEquals(new HashSet<String>(Arrays.asList(apk, dm.getDownloadInfo2("10005").getFileSavePath())), opened);
		// The saved apk must hold exactly the bytes the stub server serves for 10001.
		assertArrayEquals(Files.readAllBytes(STATE.apps.get("10001").apk.toAbsolutePath()), Files.readAllBytes(new File(apk).toPath()));

		// a package this app did not download is not its business
		install("com.example.other", 1);
		added("com.example.other");
		// An unrelated package neither changes the downloads nor starts any screen.
		assertEquals(2, dm.getDownloadInfoListCount2());
		assertNull(AppHost.nextStarted());

		// appnum is the server's install counter, read before the install so that the report's
		// plus one can be checked.
		int count = appnum("10001");
		install("com.example.cleaner", 21);
		// Under the lock the install report cannot be answered, so the pending entry in
		// SharedUtils is still there to read. Its time holds a four-digit year, month, day, hour
		// and minute.
		synchronized (STATE) {
			added("com.example.cleaner");
			List<Pagerinfo> kept = SharedUtils.getPager(app());
			assertEquals("10001", kept.get(0).getAppid());
			assertTrue(kept.get(0).getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		}
		// The newly installed package is launched after the broadcast.
		assertEquals("com.example.cleaner", AppHost.nextStarted().getComponent().getPackageName());
		// Once the server has the report, the pending entry is cleared and the apk file is
		// deleted.
		AppHost.waitFor(() -> SharedUtils.getPager(app()).isEmpty() && !new File(apk).exists());
		assertNull(dm.getDownloadInfo3("10001"));
		assertEquals(count + 1, appnum("10001"));
		synchronized (STATE) {
			// The newest install record names the app and this device's code as ToolUtils.getImis
			// gives it.
			State.Install last = STATE.installs.get(STATE.installs.size() - 1);
			assertEquals("10001", last.appid);
			assertEquals(ToolUtils.getImis(app()), last.phone_code);
		}
		// Only the installed app turns to 打开; the other download still waits to be installed.
		assertEquals("打开", label(apps, "清理大师"));
		assertEquals("安装", label(apps, "轻听音乐"));
		tapAppButton(row(apps, "清理大师"));
		assertEquals("com.example.cleaner", AppHost.nextStarted().getComponent().getPackageName());
	}

	@Test
	public void pausedDownloadResumesTheSameFileWithItsProgress() throws Exception {
		Activity apps = tab(startMain(), 1);
		DownloadManager dm = dm();
		View movie = row(apps, "影视播放器");
		synchronized (STATE) { // the server answers nothing until the download is paused
			tapAppButton(movie);
			AppHost.idle();
			// The first tap starts the download and the second one pauses it, both while the
			// server is held.
			assertEquals("暂停", label(apps, "影视播放器"));
			tapAppButton(movie);
			AppHost.idle();
		}
		DownloadInfo info = dm.getDownloadInfo1("10006");
		// A paused download's HTTP handler ends in the CANCELLED state.
		assertEquals(HttpHandler.State.CANCELLED, info.getState());
		assertEquals("继续", label(apps, "影视播放器"));
		// what the first part of the transfer left on disk
		byte[] served = Files.readAllBytes(STATE.apps.get("10006").apk);
		// These 100 bytes differ from the served bytes, so the final file shows whether the resume
		// appended to them or started over.
		byte[] part = new byte[100];
		Arrays.fill(part, (byte) 'x');
		try (FileOutputStream out = new FileOutputStream(info.getFileSavePath())) {
			out.write(part);
		}

		Download_Activity manager = openManager(apps);
		View row = managerList(manager).getChildAt(0);
		assertEquals("继续", text(row, R.id.app_xziv));
		tapAppButton(row);
		// the row as the first report of the resumed transfer leaves it, the main thread taking
		// one task at a time
		String size = "";
		// Main-looper tasks run one at a time, so the first progress report can be seen before
		// later reports overwrite it. The loop gives up after five seconds.
		for (long end = System.currentTimeMillis() + 5000; !size.startsWith("100B/") && System.currentTimeMillis() < end;) {
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
			size = text(row, R.id.download_list_item_size);
		}
		// The size text is downloaded/total in bytes, so it starts at the 100 already on disk.
		assertEquals("100B/" + served.length + "B", size);
		// Progress is an integer percentage; for example a 400-byte file gives 100*100/400 = 25.
		assertEquals(100 * 100 / served.length, ((ProgressBar) row.findViewById(R.id.download_progressBar)).getProgress());
		AppHost.waitFor(() -> dm.getDownloadInfo2("10006") != null);
		byte[] file = Files.readAllBytes(new File(info.getFileSavePath()).toPath());
		assertEquals(served.length, file.length);
		// The first 100 bytes are the ones written here, and the rest match the served file from
		// offset 100 on.
		assertArrayEquals(part, Arrays.copyOf(file, 100));
		assertArrayEquals(Arrays.copyOfRange(served, 100, served.length), Arrays.copyOfRange(file, 100, file.length));
	}

	@Test
	public void aFinishedUpdateOpensFromItsRowAndAResumedLargerFileKeepsItsLength() throws Exception {
		// An older version of the cleaner is installed, so the finished download leads to opening
		// the package.
		install("com.example.cleaner", 20);
		Activity apps = tab(startMain(), 1);
		Download_Activity manager;
		View row;
		synchronized (STATE) { // the server answers once the manager shows the download
			download("10001");
			manager = openManager(apps);
			row = managerList(manager).getChildAt(0);
		}
		// the row as the download's end leaves it, before the list moves it to the finished page
		for (long end = System.currentTimeMillis() + 5000; !"打开".equals(text(row, R.id.app_xziv)) && System.currentTimeMillis() < end;) {
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Installer intents from the finished download arrive first and carry no component, so the
		// loop below skips them until the launch intent.
		tapAppButton(row);
		Intent open;
		while ((open = waitStarted()) != null && open.getComponent() == null) // the installer
			;
		assertEquals("com.example.cleaner", open.getComponent().getPackageName());

		// the server's file is now larger than the one the paused download began with
		paused("10006");
		DownloadInfo info = dm().getDownloadInfo1("10006");
		int served = Files.readAllBytes(STATE.apps.get("10006").apk).length;
		// The stored length is made 100 bytes shorter than what the server now serves. After the
		// resume it must equal the full served size; for example 500 stored as 400 must come back
		// as 500.
		info.setFileLength(served - 100);
		dm().resumeDownload(info, null);
		AppHost.waitFor(() -> dm().getDownloadInfo2("10006") != null);
		assertEquals(served, info.getFileLength());
	}

	@Test
	public void gameOnWifiFirstRecommendsUpToFiveAppsNotInstalled() throws Exception {
		// The server recommends eight apps. The grid must show the game first, then the first five
		// that are not installed, so 10003 drops out and 10006 and 20006 fall beyond five.
		recommend("10005", "20001", "10003", "20004", "10001", "10002", "10006", "20006");
		install("com.example.notepad", 12);
		network(ConnectivityManager.TYPE_WIFI, true);
		Activity games = tab(startMain(), 3);
		tapAppButton(row(games, "宝石方块"));
		// On Wi-Fi the game's button opens the recommendation screen instead of starting a
		// download.
		assertNull(dm().getDownloadInfo3("20003"));
		Rec_Activity rec = AppHost.follow();
		AdapterView<?> grid = rec.findViewById(R.id.rec_rd);
		assertEquals(Arrays.asList("宝石方块", "轻听音乐", "水果消消乐", "城市酷跑", "清理大师", "手电筒"), names(grid));
		assertEquals("首次安装后可增加3次抽奖机会", text(rec, R.id.rec_geshu));
		// Tapping row 0 leaves the game chosen, while rows 2 and 4 are unchosen, which lowers the
		// offered count.
		tapRow(grid, 0); // the game itself stays chosen
		tapRow(grid, 2);
		tapRow(grid, 4);
		assertEquals("首次安装后可增加2次抽奖机会", text(rec, R.id.rec_geshu));
		rec.findViewById(R.id.rec_yjxz).performClick();
		// Four tasks remain: the game plus the three apps still chosen, that is six rows minus
		// two.
		assertEquals("共添加4个任务", toast());
		assertTrue(rec.isFinishing());
		for (String id : new String[] { "20003", "10005", "20004", "10002" })
			assertNotNull(id, dm().getDownloadInfo3(id));
		assertNull(dm().getDownloadInfo3("20001"));
		assertNull(dm().getDownloadInfo3("10001"));
	}

	@Test
	public void downloadManagerCountsDeletesClearsAndUpdatesAll() throws Exception {
		finished("10001");
		finished("10002");
		paused("10003");
		install("com.example.music", 30);
		install("com.example.chess", 5);
		// This waits for App's app_brean reply from start-up, which the updatable page reads.
		loaded("app_brean");
		Download_Activity manager = openManager(tab(startMain(), 1));
		// The paused 10003 counts as downloading, the two finished apps as waiting to install, and
		// updates show zero until their page is opened.
		assertEquals(Arrays.asList("下载中(1)", "待安装(2)", "可更新(0)"), columns(manager));

		tapColumn(manager.findViewById(R.id.mColumnHorizontalScrollView), 1);
		String flashlight = dm().getDownloadInfo2("10002").getFileSavePath();
		String cleaner = dm().getDownloadInfo2("10001").getFileSavePath();
		ListView list = managerList(manager);
		View first = list.getChildAt(0);
		swipe(list, first);
		TextView delete = withText(first, "删除");
		// The swipe has slid the delete button at least partly into the row's visible width.
		assertTrue(((View) delete.getParent()).getLeft() < first.getWidth());
		delete.performClick();
		assertEquals("删除手电筒", text(popup(), R.id.qingkong_tv));
		popup().findViewById(R.id.qingkong_queding).performClick(); // the file stays
		assertNull(dm().getDownloadInfo3("10002"));
		assertEquals("待安装(1)", columns(manager).get(1));

		// The title button clears every task on this page; ticking the checkbox also deletes the
		// files.
		manager.findViewById(R.id.title_rightf).performClick();
		assertEquals("确定清空全部任务吗？", text(popup(), R.id.qingkong_tv));
		((CheckBox) popup().findViewById(R.id.qingkong_shanchuck)).setChecked(true);
		popup().findViewById(R.id.qingkong_queding).performClick();
		// Only the cleaner's file goes, because the flashlight was removed earlier without the
		// checkbox.
		AppHost.waitFor(() -> !new File(cleaner).exists());
		assertEquals(Arrays.asList("下载中(1)", "待安装(0)", "可更新(0)"), columns(manager));
		assertTrue(new File(flashlight).exists());
		assertEquals("去首页看看好玩的内容~！", text(page(manager), R.id.download_tv));
		assertTrue(page(manager).findViewById(R.id.download_tv).isShown());
		// Clearing an empty page only shows a toast.
		manager.findViewById(R.id.title_rightf).performClick();
		assertEquals("没有待安装任务~！", toast());

		tapColumn(manager.findViewById(R.id.mColumnHorizontalScrollView), 2);
		assertEquals("一键更新", text(manager, R.id.title_righttv));
		AppHost.waitFor(() -> columns(manager).get(2).equals("可更新(2)"));
		// Holding STATE keeps both updates unanswered, so they show as downloading next to the
		// paused one, three in all.
		synchronized (STATE) {
			manager.findViewById(R.id.title_rightf).performClick();
			AppHost.waitFor(() -> columns(manager).equals(Arrays.asList("下载中(3)", "待安装(0)", "可更新(0)")));
		}
		// After the lock is released, both updates finish and wait to be installed.
		AppHost.waitFor(() -> dm().getDownloadInfo2("10005") != null && dm().getDownloadInfo2("20002") != null);
		assertEquals(Arrays.asList("下载中(1)", "待安装(2)", "可更新(0)"), columns(manager));
		manager.findViewById(R.id.title_rightf).performClick();
		assertEquals("没有待更新任务~！", toast());
	}

	@Test
	public void updatableAppsAreListedAndEachUpdatesFromItsRow() throws Exception {
		install("com.example.cleaner", 20);
		install("com.example.chess", 5);
		// Music installed at version 40 is not offered as an update, so only the chess and cleaner
		// apps are counted.
		install("com.example.music", 40);
		loaded("app_brean");
		Download_Activity manager = openManager(tab(startMain(), 0));
		tapColumn(manager.findViewById(R.id.mColumnHorizontalScrollView), 2);
		AppHost.waitFor(() -> columns(manager).get(2).equals("可更新(2)"));
		View cleaner = row(manager, "清理大师");
		assertEquals("升级", label(manager, "经典象棋"));
		assertEquals("升级", label(manager, "清理大师"));
		assertNull(withText(page(manager), "轻听音乐"));
		tapAppButton(cleaner);
		AppHost.waitFor(() -> dm().getDownloadInfo2("10001") != null);
		// Once its update has finished, the cleaner leaves the updatable page and moves to the
		// install count.
		assertNull(withText(page(manager), "清理大师"));
		assertEquals(Arrays.asList("下载中(0)", "待安装(1)", "可更新(1)"), columns(manager));
		Intent installer = waitStarted();
		assertEquals(dm().getDownloadInfo2("10001").getFileSavePath(), installer.getData().getPath());
	}

	@Test
	public void wifiOnlyPausesDownloadsWhenWifiGoesAndResumesWhenItReturns() throws Exception {
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
		MainActivity main = startMain();
		IndividualActivity settings = tab(main, 4);
		CheckBox wifiOnly = settings.findViewById(R.id.individual_ck);
		// Each tap toggles the setting; two taps end at Wi-Fi only, which is saved as iswifi
		// false.
		settings.findViewById(R.id.individual_wifi).performClick();
		assertEquals("2G/3G/4G/WIFI环境均可下载  ", wifiOnly.getText().toString());
		settings.findViewById(R.id.individual_wifi).performClick();
		assertEquals("仅WIFI环境下载  ", wifiOnly.getText().toString());
		assertFalse(app().getSharedPreferences("iswifi", 0).getBoolean("iswifi", true));

		Activity apps = tab(main, 1);
		DownloadManager dm = dm();
		View cleaner = row(apps, "清理大师"), music = row(apps, "轻听音乐");
		synchronized (STATE) {
			tapAppButton(cleaner);
			tapAppButton(music);
			AppHost.idle();
			// Wi-Fi reported while they run leaves them running as they are
			HttpHandler<?> running = dm.getDownloadInfo1("10001").getHandler();
			app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
			AppHost.idle();
			assertSame(running, dm.getDownloadInfo1("10001").getHandler());
			// The active network becomes mobile and the broadcast reports Wi-Fi disconnected,
			// which cancels both running downloads.
			network(ConnectivityManager.TYPE_MOBILE, true);
			app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI, false)));
			AppHost.idle();
		}
		assertEquals(HttpHandler.State.CANCELLED, dm.getDownloadInfo1("10001").getState());
		assertEquals(HttpHandler.State.CANCELLED, dm.getDownloadInfo1("10005").getState());
		assertEquals("继续", label(apps, "轻听音乐"));
		// When Wi-Fi returns, both downloads resume and finish.
		network(ConnectivityManager.TYPE_WIFI, true);
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
		AppHost.waitFor(() -> dm.getDownloadInfoListCount2() == 2);
		assertEquals("安装", label(apps, "轻听音乐"));
	}

	@Test
	public void downloadsLeftRunningPauseOnMobileAndResumeOnWifiWhenTheAppStarts() throws Exception {
		leftRunning("10001");
		network(ConnectivityManager.TYPE_MOBILE, true);
		startMain();
		// Started on mobile, the restored download is paused rather than continued.
		assertEquals(HttpHandler.State.CANCELLED, dm().getDownloadInfo1("10001").getState());
		leftRunning("10002");
		network(ConnectivityManager.TYPE_WIFI, true);
		startMain();
		AppHost.waitFor(() -> dm().getDownloadInfo2("10002") != null);
		// 10001 stays paused; only the download left running this time resumes on Wi-Fi.
		assertEquals(HttpHandler.State.CANCELLED, dm().getDownloadInfo1("10001").getState());
		// with "any network" saved, one left running goes on on mobile
		app().getSharedPreferences("iswifi", 0).edit().putBoolean("iswifi", true).commit();
		leftRunning("10003");
		network(ConnectivityManager.TYPE_MOBILE, true);
		startMain();
		AppHost.waitFor(() -> dm().getDownloadInfo2("10003") != null);
	}

	/** A download still running when the process ends, as MainActivity.onDestroy saves it. */
	private void leftRunning(String appid) throws Exception {
		synchronized (STATE) {
			download(appid);
			// Under the lock the transfer starts but gets no data; the loop waits for STARTED
			// before the list is saved.
			while (dm().getDownloadInfo1(appid).getHandler().getState() != HttpHandler.State.STARTED)
				Thread.sleep(1);
			// The list is saved while the task is STARTED, and the live handler is then cancelled
			// so nothing runs on after the process is replaced.
			dm().backupDownloadInfoList();
			dm().getDownloadInfo1(appid).getHandler().cancel();
		}
		freshProcess();
		// The record restored in the new process still reads STARTED, as it was saved.
		assertEquals(HttpHandler.State.STARTED, dm().getDownloadInfo1(appid).getState());
	}

	// ---- helpers shared with UpdateTest

	static DownloadManager dm() {
		return DownloadService.getDownloadManager(app());
	}

	static Download_Activity openManager(Activity from) {
		from.findViewById(R.id.title_rightf).performClick();
		return over(from);
	}

	/** Closes the top screen and returns to the one below. */
	static void back(Activity top, Activity below) {
		top.finish();
		// An activity inside a tab host has a parent, and the parent is the activity that gets
		// resumed.
		new Instrumentation().callActivityOnResume(below.getParent() != null ? below.getParent() : below);
		AppHost.idle();
	}

	/** Starts the screen the app asked for over this one, which pauses as Android pauses it. */
	static <T extends Activity> T over(Activity below) {
		// The screen below is paused first, as Android would pause it when another activity comes
		// to the front.
		new Instrumentation().callActivityOnPause(below.getParent() != null ? below.getParent() : below);
		Intent next;
		while ((next = AppHost.nextStarted()).getComponent() == null) // the installers of earlier downloads
			;
		return AppHost.start(next);
	}

	/** What the screen shows now: a paged screen's current page, else the whole window. */
	static View page(Activity a) {
		// Idling first lets a page change take effect; the first visible fragment with a view is
		// returned.
		AppHost.idle();
		if (a instanceof FragmentActivity)
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
				if (f != null && f.getUserVisibleHint() && f.getView() != null)
					return f.getView();
		return a.getWindow().getDecorView();
	}

	/** The list row showing an app's name on the screen, waiting for the list to load. */
	static View row(Activity a, String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			TextView t = withText(page(a), name);
			if (t != null) {
				View v = t;
				// The loop climbs to the ListView's direct child, which is the row itself.
				while (!(v.getParent() instanceof ListView))
					v = (View) v.getParent();
				return v;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no row " + name);
			Thread.sleep(5);
		}
	}

	/** Taps a row's download / pause / install / open button. */
	static void tapAppButton(View row) {
		row.findViewById(R.id.app_xziv).performClick();
	}

	static String label(Activity a, String name) throws InterruptedException {
		return text(row(a, name), R.id.app_xziv);
	}

	static List<TextView> texts(View v) {
		List<TextView> out = new ArrayList<TextView>();
		// Collects text views depth first in layout order, so columns reads the tabs from left to
		// right.
		if (v instanceof TextView)
			out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static View popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		// Returns null when no popup has been shown or the latest one is closed.
		return p != null && p.isShowing() ? p.getContentView() : null;
	}

	/** The next intent the app started, waiting for it (the installer is started from a worker thread). */
	static Intent waitStarted() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		Intent next;
		// After five seconds without a started intent, this returns null.
		while ((next = AppHost.nextStarted()) == null && System.currentTimeMillis() < end)
			Thread.sleep(5);
		return next;
	}

	/** The download manager's page titles with their counts. */
	static List<String> columns(Download_Activity manager) {
		AppHost.idle();
		List<String> out = new ArrayList<String>();
		for (TextView t : texts(manager.findViewById(R.id.mColumnHorizontalScrollView)))
			out.add(t.getText().toString());
		return out;
	}

	static SwipeMenuListView managerList(Download_Activity manager) {
		return page(manager).findViewById(R.id.xlist);
	}

	/** Drags a row of the list to the left with the finger, as a user opens its menu. */
	static void swipe(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// The touch starts 10 px from the right edge at mid-height and moves half the row's width
		// to the left, with events 20 ms apart.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { x, x - 40, x - row.getWidth() / 2f, x - row.getWidth() / 2f };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		// Advancing 500 ms lets the swipe menu finish opening.
		AppHost.advance(500);
	}

	/**
	 * The broadcast Android sends when a package has been installed, delivered to the receivers
	 * the manifest names for it (Robolectric's own delivery ignores the filters' data scheme).
	 */
	static void added(String pkg) throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(added, 0);
		// Exactly one receiver is declared for the broadcast, and it is created by name and called
		// directly.
		assertEquals(1, receivers.size());
		for (ResolveInfo r : receivers)
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app(), added);
		AppHost.idle();
	}

	static NetworkInfo network(int type, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// A disconnected network clears the active network, but its info is still returned for use
		// in a broadcast.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected ? info : null);
		return info;
	}

	static int appnum(String appid) {
		synchronized (STATE) {
			return STATE.apps.get(appid).appnum;
		}
	}

	/** Starts a catalogue app's download through the manager, as its screens do. */
	static void download(String appid) throws Exception {
		State.App a;
		synchronized (STATE) {
			a = STATE.apps.get(appid);
		}
		// The URL is built from SERVER and the appid, and the name and package come from the
		// catalogue entry read under the lock.
		dm().addNewDownload(app(), SERVER + "/download?appid=" + appid, appid, a.packagename, null, a.appname, true, false, null);
	}

	static void finished(String appid) throws Exception {
		download(appid);
		AppHost.waitFor(() -> dm().getDownloadInfo2(appid) != null);
		// Taking the installer intent here keeps it from being mistaken for a later screen.
		waitStarted(); // the installer
	}

	static void paused(String appid) throws Exception {
		synchronized (STATE) {
			download(appid);
			// Holding the lock ensures that no byte arrives before the stop.
			dm().stopDownload(dm().getDownloadInfo1(appid));
			AppHost.idle();
		}
	}

	/** Has the server recommend these apps and the app load them, as it does at its start. */
	static void recommend(String... appids) throws Exception {
		// The field is looked up through loaded first, which also waits for App's own start-up
		// reply, so that reply cannot overwrite the new list.
		Field rec = loaded("rec_bean");
		synchronized (STATE) {
			List<String> old = STATE.lists.put("authrecommend", Arrays.asList(appids));
			// Only the first original list is saved, so several calls in one test still restore
			// the server's own list.
			if (savedRec == null)
				savedRec = old;
		}
		// The static field is set to null, and getRec_bean then requests it again from the changed
		// server.
		rec.set(null, null);
		App.getRec_bean();
		AppHost.waitFor(() -> get(rec) != null);
	}

	/** Waits for the reply to the request App made at its start for this field. */
	static Field loaded(String name) throws Exception {
		Field f = App.class.getDeclaredField(name);
		f.setAccessible(true);
		AppHost.waitFor(() -> get(f) != null);
		return f;
	}

	/**
	 * Wrapping the checked exception lets this be called inside waitFor lambdas.
	 */
	private static Object get(Field f) {
		try {
			return f.get(null);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
