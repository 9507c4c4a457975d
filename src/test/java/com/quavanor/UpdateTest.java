/*
 * Tests the start-up recommendation grid and the version check, both at launch and from the
 * settings tab, against the stub server's STATE. serverVersion replaces STATE.update with a copy
 * that keeps the package name and takes the given version fields. The first original is kept in
 * saved, and restoreServer puts it back after each test together with restoreRecommendations.
 * Downloads are looked up through dm(), and the update is always registered under the appid "-1".
 */
package com.quavanor;

import static com.quavanor.DownloadTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.AdapterView;

import com.quavanor.assistant.IndividualActivity;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.Rec_Activity2;
import com.quavanor.download.DownloadInfo;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The start-up recommendation and the update of this app. */
public class UpdateTest extends AppSteps {
	/**
	 * Null until serverVersion runs; JUnit makes a new instance for each test, so it starts null
	 * in every test.
	 */
	private State.Update saved;

	@After
	public void restoreServer() {
		restoreRecommendations();
		// Restored only when the test changed the offered version.
		if (saved != null)
			synchronized (STATE) {
				STATE.update = saved;
			}
	}

	@Test
	public void startupRecommendsUpToSixAppsOnceADayAndDownloadsTheChosen() throws Exception {
		// Nine ids are recommended, one package is marked installed and one download finished; the
		// grid then lists six names.
		recommend("10005", "20001", "10003", "20004", "10001", "10002", "10006", "20006", "20003");
		install("com.example.notepad", 12);
		finished("20004");
		AppHost.launch();
		AppHost.advance(1000);
		Rec_Activity2 rec = AppHost.follow();
		AdapterView<?> grid = rec.findViewById(R.id.rec_rd);
		assertEquals(Arrays.asList("轻听音乐", "水果消消乐", "清理大师", "手电筒", "影视播放器", "丛林探险"), names(grid));
		assertEquals("首次安装后可增加4次抽奖机会", text(rec, R.id.rctoptv));
		// Tapping rows 1 and 2 lowers the header count from 4 to 3; the checks below show that
		// 20001 and 10001 are then not downloaded.
		tapRow(grid, 1);
		tapRow(grid, 2);
		assertEquals("首次安装后可增加3次抽奖机会", text(rec, R.id.rctoptv));
		rec.findViewById(R.id.rec_yjxz).performClick();
		assertEquals("共添加4个任务", toast());
		assertTrue(rec.isFinishing());
		for (String id : new String[] { "10005", "10002", "10006", "20006" })
			assertNotNull(id, dm().getDownloadInfo3(id));
		assertNull(dm().getDownloadInfo3("20001"));
		assertNull(dm().getDownloadInfo3("10001"));
		// A second one-tap download is refused because its tasks already exist.
		rec.findViewById(R.id.rec_yjxz).performClick(); // a second tap
		assertEquals("任务已存在", toast());

		// shown today already: the next start goes without it
		startMain();
		AppHost.advance(1000);
		// Drains every intent started since; each must be ACTION_VIEW, so the recommendation
		// screen is not started again.
		for (Intent next; (next = AppHost.nextStarted()) != null;)
			assertEquals(Intent.ACTION_VIEW, next.getAction()); // only the installers of the downloads
	}

	@Test
	public void newVersionAtStartShowsItsNotesAndDownloadsTheUpdate() throws Exception {
		serverVersion("1.1", "1", "修复下载问题\n新增一键更新");
		MainActivity main = AppHost.launch();
		AppHost.advance(1000);
		assertEquals("修复下载问题\n新增一键更新", text(popup(), R.id.update_tv));
		popup().findViewById(R.id.update_queding).performClick();
		assertNull(popup());
		assertFalse(main.isFinishing());
		assertEquals("已添加至下载列表~！", toast());
		// The update's download appears under the appid "-1" once it is running or done.
		AppHost.waitFor(() -> dm().getDownloadInfo2("-1") != null);
		DownloadInfo update = dm().getDownloadInfo2("-1");
		assertTrue(update.getFileSavePath(), update.getFileSavePath().contains("/Assistant/apk/com.quavanor.assistant_"));
		// The installer intent started afterwards points at the same file the download saved.
		assertEquals(update.getFileSavePath(), waitStarted().getData().getPath());
		// The saved file must match byte for byte what the stub server sends for appid -1.
		try (InputStream served = new URL(SERVER + "/download?appid=-1").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(update.getFileSavePath()).toPath()));
		}
	}

	@Test
	public void forcedUpdateExitsWhenThePopupIsDismissed() throws Exception {
		// With version code "2", cancelling the popup finishes MainActivity and registers no
		// download.
		serverVersion("2.0", "2", "必须更新");
		MainActivity main = AppHost.launch();
		AppHost.advance(1000);
		assertEquals("必须更新", text(popup(), R.id.update_tv));
		popup().findViewById(R.id.update_quxiao).performClick();
		assertTrue(main.isFinishing());
		assertNull(dm().getDownloadInfo3("-1"));
	}

	@Test
	public void settingsCheckSaysLatestOrOffersTheUpdate() throws Exception {
		// Tab 4 of the main screen is the settings screen that has the update check.
		IndividualActivity settings = tab(startMain(), 4);
		settings.findViewById(R.id.individual_jianchagengxin).performClick();
		AppHost.waitFor(() -> "已是最新版，请继续保持~！".equals(toast()));
		assertNull(popup());

		serverVersion("1.2", "1", "界面优化");
		settings.findViewById(R.id.individual_jianchagengxin).performClick();
		AppHost.waitFor(() -> popup() != null);
		assertEquals("界面优化", text(popup(), R.id.update_tv));
		popup().findViewById(R.id.update_queding).performClick();
		assertEquals("已添加至下载列表~！", toast());
		// Accepting the update from settings leaves that screen open.
		assertFalse(settings.isFinishing());
		DownloadInfo update = dm().getDownloadInfo3("-1");
		assertEquals("com.quavanor.assistant", update.getPackagename());
		assertTrue(update.getFileSavePath(), update.getFileSavePath().contains("/Assistant/apk/com.quavanor.assistant_"));
		AppHost.waitFor(() -> dm().getDownloadInfo2("-1") != null);
	}

	/** The newest version the server offers (restored after the test). */
	private void serverVersion(String vnum, String vcode, String vmsg) {
		synchronized (STATE) {
			// Only the first call keeps the original, so a second call in one test still restores
			// the server's own update and not a replacement.
			if (saved == null)
				saved = STATE.update;
			// A new object is built instead of changing saved, so the original stays intact for
			// the restore.
			State.Update u = new State.Update();
			u.packagename = saved.packagename;
			u.vnum = vnum;
			u.vcode = vcode;
			u.vmsg = vmsg;
			STATE.update = u;
		}
	}
}
