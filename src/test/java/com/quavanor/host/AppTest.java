package com.quavanor.host;

import android.os.Environment;
import android.provider.Settings;

import com.quavanor.assistant.App;
import com.quavanor.download.DownloadService;
import com.quavanor.util.File_Utils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the app's tests: Robolectric keeps the app's classes, and so their static fields, from
 * one test to the next, while each test gets a new application and new folders. Before each test
 * the statics that hold the last test's user, lists and download database are cleared, and the
 * app's sdcard folder is this test's. Each test runs on a device of its own (its own device id),
 * so what the server keeps per device does not carry over.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
	protected static final String SERVER = AppRunner.server.url();

	private static int devices;

	@Before
	public void newDevice() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device" + System.nanoTime() + (++devices));
		clear(ToolUtils.class, "imis");
		freshProcess();
	}

	/** What a restart of the app's process would clear. */
	public void freshProcess() throws Exception {
		File_Utils.path = Environment.getExternalStorageDirectory().getAbsolutePath();
		clear(App.class, "userinfo_Bean");
		clear(App.class, "app_brean");
		clear(App.class, "rec_bean");
		clear(DownloadService.class, "downloadManager");
		clear(Tuichu.class, "singleton");
		App.updateInfo = null;
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
