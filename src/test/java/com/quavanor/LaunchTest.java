/*
 * Starts the app from its launcher intent, which must target Welcome_Activity, and checks that the
 * welcome screen goes on to a MainActivity with five tabs.
 */
package com.quavanor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.Welcome_Activity;
import com.quavanor.host.AppHost;
import com.quavanor.host.AppTest;

import org.junit.Test;

public class LaunchTest extends AppTest {
	@Test
	public void launcherReachesMainActivityWithFiveTabs() throws Exception {
		Intent launch = AppHost.launcherIntent();
		assertEquals(Welcome_Activity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = AppHost.start(launch);
		// Polls for up to 10 seconds of wall time, moving host time on 100 ms per pass, until the
		// welcome screen starts its next activity.
		long end = System.currentTimeMillis() + 10000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			AppHost.advance(100);
			next = AppHost.nextStarted();
		}
		assertNotNull(next);
		MainActivity main = AppHost.start(next);
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
	}
}
