/*
 * Each test starts the app against the stub server and then checks two sides: the server's shared
 * STATE, which holds devices, install records and update info, and the app's own SharedUtils
 * flags. Install records queued with setPager and the device record are expected to stay pending
 * while the server refuses them, and to be sent on a later start. Once sent, they are not sent
 * again. Every read of STATE is synchronized on it, and devices and install records are both keyed
 * by the ToolUtils.getImis id.
 */
package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quavanor.assistant.App;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Pagerinfo;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.SharedUtils;
import com.quavanor.util.ToolUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** What the app sends by itself when it starts: the device record, installed apps, install records, register. */
public class ReportsTest extends AppSteps {

	@Test
	public void startSendsTheDeviceInstalledAppsAndInstallRecords() throws Exception {
		// Version codes 20 and 6 must come back unchanged in the device record's installed map,
		// keyed by package name.
		install("com.example.cleaner", 20);
		install("com.example.chess", 6);
		// Two install records are queued before the start, and both must reach the server.
		// installs() sorts them, so the record for 10005 is listed before the one for 20001.
		SharedUtils.setPager(App.context, new Pagerinfo("10005", "2024-05-01 10:00:00"));
		SharedUtils.setPager(App.context, new Pagerinfo("20001", "2024-05-02 11:00:00"));
		app().onCreate();
		AppHost.launch();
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
			// The app's update info must mirror STATE.update, and its download URL is built from
			// SERVER with appid -1.
			assertEquals(STATE.update.vnum, App.updateInfo.getVnum());
			assertEquals(STATE.update.vcode, App.updateInfo.getVcode());
			assertEquals(SERVER + "/download?appid=-1", App.updateInfo.getVurl());
		}
		// A start the server accepts sets the collect flag and leaves the queue of install records
		// empty.
		assertTrue(SharedUtils.getCollect(App.context));
		assertTrue(SharedUtils.getPager(App.context).isEmpty());
		List<String> updates = new ArrayList<String>();
		for (App_brean a : App.getApp_brean())
			updates.add(a.getAppid());
		// App.getApp_brean() is expected to hold exactly one appid, 10001, after the start.
		assertEquals(List.of("10001"), updates);
	}

	@Test
	public void deviceAndInstallRecordsAreSentUntilTheServerTakesThem() throws Exception {
		String id = ToolUtils.getImis(App.context);
		SharedUtils.setPager(App.context, new Pagerinfo("10003", "2024-06-01 09:00:00"));
		// The nested refusing calls cover both user/collect and user/new_install_json for the
		// whole first start.
		refusing("user/collect", () -> refusing("user/new_install_json", () -> {
			startMain();
			settle();
		}));
		// After the refused start, the flag is still false, the one record is still queued, and
		// the server has neither the install nor a serial number.
		assertFalse(SharedUtils.getCollect(App.context));
		assertEquals(1, SharedUtils.getPager(App.context).size());
		synchronized (STATE) {
			assertTrue(installs(id).isEmpty());
			assertTrue(STATE.devices.get(id) == null || STATE.devices.get(id).serialnum == null);
		}

		startMain();
		settle();
		assertTrue(SharedUtils.getCollect(App.context));
		assertTrue(SharedUtils.getPager(App.context).isEmpty());
		synchronized (STATE) {
			assertEquals("[10003 2024-06-01 09:00:00]", installs(id).toString());
			assertNotNull(STATE.devices.get(id).serialnum);
			// Clearing serialnum on the server lets the third start show whether the device record
			// is sent once more.
			STATE.devices.get(id).serialnum = null;
		}

		startMain();
		settle();
		synchronized (STATE) {
			// With collect already true, the third start must not resend the device record or the
			// drained install record, so serialnum stays null and the count stays 1.
			assertNull(STATE.devices.get(id).serialnum);
			assertEquals(1, installs(id).size());
		}
	}

	@Test
	public void anAllZeroWifiAddressIsNotSentAsTheDevicesAddress() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:00:00:00:00:00");
		shadowOf(App.context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		startMain();
		settle();
		synchronized (STATE) {
			// The MAC sent is compared without separators, so the all-zero address given to the
			// shadow must not reach the server in that form.
			assertNotEquals("000000000000", STATE.devices.get(ToolUtils.getImis(App.context)).mac);
		}
	}

	@Test
	public void everyStartRegistersAndARefusedCheckClearsTheUpdate() throws Exception {
		String id = ToolUtils.getImis(App.context);
		AppHost.start(AppHost.launcherIntent());
		// The tests treat a non-null updateInfo as the answer to register.
		AppHost.waitFor(() -> App.updateInfo != null);
		// With register refused, a second start must clear updateInfo to null, which shows that
		// register is called on that start too.
		refusing("user/register", () -> {
			AppHost.start(AppHost.launcherIntent());
			AppHost.waitFor(() -> App.updateInfo == null);
		});
		synchronized (STATE) {
			// Erasing the channel on the server means the third start can only restore "official"
			// by registering again.
			STATE.devices.get(id).channel_code = null;
		}
		AppHost.start(AppHost.launcherIntent());
		AppHost.waitFor(() -> App.updateInfo != null);
		synchronized (STATE) {
			assertEquals("official", STATE.devices.get(id).channel_code);
		}
	}

	/** The install records the server holds for the device, as "appid time". */
	private static List<String> installs(String id) {
		List<String> out = new ArrayList<String>();
		for (State.Install i : STATE.installs)
			if (id.equals(i.phone_code))
				out.add(i.appid + " " + i.time);
		// sort(null) uses natural String order, so the assertions do not depend on the order in
		// which the server stored the records.
		out.sort(null);
		return out;
	}
}
