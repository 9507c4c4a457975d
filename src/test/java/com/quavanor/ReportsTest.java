package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.quavanor.assistant.App;
import com.quavanor.assistant.MainActivity;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Pagerinfo;
import com.quavanor.host.AppHost;
import com.quavanor.host.AppTest;
import com.quavanor.stubserver.Reply;
import com.quavanor.stubserver.State;
import com.quavanor.stubserver.StubServer;
import com.quavanor.util.SharedUtils;
import com.quavanor.util.ToolUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the app sends by itself when it starts: the device record, installed apps, install records, register. */
public class ReportsTest extends AppTest {
	static final State STATE = AppHost.server.state();

	@Test
	public void startSendsTheDeviceInstalledAppsAndInstallRecords() throws Exception {
		install("com.example.cleaner", 20);
		install("com.example.chess", 6);
		SharedUtils.setPager(App.context, new Pagerinfo("10005", "2024-05-01 10:00:00"));
		SharedUtils.setPager(App.context, new Pagerinfo("20001", "2024-05-02 11:00:00"));
		RuntimeEnvironment.getApplication().onCreate();
		launch();
		settle();
		String id = ToolUtils.getImis(App.context);
		synchronized (STATE) {
			State.Device d = STATE.devices.get(id);
			assertEquals("official", d.channel_code);
			assertNotNull(d.mac);
			assertNotNull(d.serialnum);
			assertEquals(Integer.valueOf(20), d.installed.get("com.example.cleaner"));
			assertEquals(Integer.valueOf(6), d.installed.get("com.example.chess"));
			assertEquals("[10005 2024-05-01 10:00:00, 20001 2024-05-02 11:00:00]", installs(id).toString());
			assertEquals(STATE.update.vnum, App.updateInfo.getVnum());
			assertEquals(STATE.update.vcode, App.updateInfo.getVcode());
			assertEquals(SERVER + "/download?appid=-1", App.updateInfo.getVurl());
		}
		assertTrue(SharedUtils.getCollect(App.context));
		assertTrue(SharedUtils.getPager(App.context).isEmpty());
		List<String> updates = new ArrayList<String>();
		for (App_brean a : App.getApp_brean())
			updates.add(a.getAppid());
		assertEquals(List.of("10001"), updates);
	}

	@Test
	public void deviceAndInstallRecordsAreSentUntilTheServerTakesThem() throws Exception {
		String id = ToolUtils.getImis(App.context);
		SharedUtils.setPager(App.context, new Pagerinfo("10003", "2024-06-01 09:00:00"));
		refusing("user/collect", () -> refusing("user/new_install_json", () -> {
			AppHost.start(new Intent(App.context, MainActivity.class));
			settle();
		}));
		assertFalse(SharedUtils.getCollect(App.context));
		assertEquals(1, SharedUtils.getPager(App.context).size());
		synchronized (STATE) {
			assertTrue(installs(id).isEmpty());
			assertTrue(STATE.devices.get(id) == null || STATE.devices.get(id).serialnum == null);
		}

		AppHost.start(new Intent(App.context, MainActivity.class));
		settle();
		assertTrue(SharedUtils.getCollect(App.context));
		assertTrue(SharedUtils.getPager(App.context).isEmpty());
		synchronized (STATE) {
			assertEquals("[10003 2024-06-01 09:00:00]", installs(id).toString());
			assertNotNull(STATE.devices.get(id).serialnum);
			STATE.devices.get(id).serialnum = null;
		}

		AppHost.start(new Intent(App.context, MainActivity.class));
		settle();
		synchronized (STATE) {
			assertNull(STATE.devices.get(id).serialnum);
			assertEquals(1, installs(id).size());
		}
	}

	@Test
	public void everyStartRegistersAndARefusedCheckClearsTheUpdate() throws Exception {
		String id = ToolUtils.getImis(App.context);
		AppHost.start(AppHost.launcherIntent());
		AppHost.waitFor(() -> App.updateInfo != null);
		refusing("user/register", () -> {
			AppHost.start(AppHost.launcherIntent());
			AppHost.waitFor(() -> App.updateInfo == null);
		});
		synchronized (STATE) {
			STATE.devices.get(id).channel_code = null;
		}
		AppHost.start(AppHost.launcherIntent());
		AppHost.waitFor(() -> App.updateInfo != null);
		synchronized (STATE) {
			assertEquals("official", STATE.devices.get(id).channel_code);
		}
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step while the server answers key with a failure, as a busy server would. */
	@SuppressWarnings("unchecked")
	static void refusing(String key, Step step) throws Exception {
		Field f = StubServer.class.getDeclaredField("routes");
		f.setAccessible(true);
		StubServer.Handler real = ((Map<String, StubServer.Handler>) f.get(AppHost.server)).get(key);
		AppHost.server.route(key, r -> Reply.fail("500", "服务器繁忙"));
		try {
			step.run();
		} finally {
			AppHost.server.route(key, real);
		}
	}

	/** The install records the server holds for the device, as "appid time". */
	private static List<String> installs(String id) {
		List<String> out = new ArrayList<String>();
		for (State.Install i : STATE.installs)
			if (id.equals(i.phone_code))
				out.add(i.appid + " " + i.time);
		out.sort(null);
		return out;
	}

	/** The app from the launcher, through the splash to MainActivity. */
	static MainActivity launch() throws Exception {
		Activity welcome = AppHost.start(AppHost.launcherIntent());
		AppHost.waitFor(() -> {
			AppHost.advance(100);
			return welcome.isFinishing();
		});
		return AppHost.follow();
	}

	/** Makes a package installed, as the package manager would have it. */
	static void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionCode + ".0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(App.context.getPackageManager()).installPackage(info);
	}
}
