package com.quavanor.host;

import android.os.Environment;
import android.provider.Settings;

import com.quavanor.assistant.App;
import com.quavanor.download.DownloadService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.quavanor.util.File_Utils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the app's tests: Robolectric keeps the app's classes, and so their static fields, from
 * one test to the next, while each test gets a new application and new folders. Each test runs on
 * a device of its own (its own device id), so what the server keeps per device does not carry
 * over: before it, the statics that hold the last test's device, user, lists and download database
 * are cleared, the app's sdcard folder is this test's, and the application starts again on the new
 * device and gets its answers.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
	protected static final String SERVER = AppRunner.server.url();

	private static int devices;

	@Before
	public void newDevice() throws Exception {
		// Lets the previous test's background work finish before the device id changes.
		settle();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device" + System.nanoTime() + (++devices));
		// Cleared before onCreate so the app reads the new ANDROID_ID.
		clear(ToolUtils.class, "imis");
		freshProcess();
		// onCreate runs again because freshProcess cleared the statics the earlier run had filled.
		RuntimeEnvironment.getApplication().onCreate();
		settle();
	}

	/** What a restart of the app's process would clear. */
	public void freshProcess() throws Exception {
		// The external storage folder is new for each test.
		File_Utils.path = Environment.getExternalStorageDirectory().getAbsolutePath();
		clear(App.class, "userinfo_Bean");
		clear(App.class, "app_brean");
		clear(App.class, "rec_bean");
		clear(DownloadService.class, "downloadManager");
		clear(Tuichu.class, "singleton");
		App.updateInfo = null;
		App.iswifi = false;
		App.systemIndex = 0;
		App.toupiao = 0;
	}

	/**
	 * Waits until no request, download or image load is running or waiting (at most 10 s), and runs
	 * what they posted: work left running would call back into the next test.
	 */
	@After
	public void settle() throws Exception {
		ThreadPoolExecutor[] pools = { pool(HttpUtils.class, "SEND_POOL"), pool(HttpUtils.class, "DOWNLOAD_POOL"),
				pool(BitmapUtils.class, "EXECUTOR") };
		// A one-element array, so the lambda can update the count.
		int[] quiet = { 0 };
		AppHost.waitFor(() -> {
			boolean idle = true;
			for (ThreadPoolExecutor p : pools)
				idle &= p.getActiveCount() == 0 && p.getQueue().isEmpty();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			// The pools must be idle on more than 5 checks in a row. A callback run by idle can
			// queue new work, so one idle check is not enough.
			return quiet[0] > 5;
		});
	}

	private static ThreadPoolExecutor pool(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		// The receiver is null because these are static fields.
		return (ThreadPoolExecutor) f.get(null);
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
