/*
 * Covers the settings tab (tab 4 of MainActivity) and the screens it opens. It checks the
 * cache-size label and clearing the cache, the Wi-Fi-only switch kept in the "iswifi" preferences,
 * the four switches kept in the "push" preferences, and feedback posted to the server's
 * STATE.feedbacks. The beginner guide is reached from the grid on tab 2. opens() taps a view and
 * returns the Intent that AppHost records for the given screen class.
 */
package com.quavanor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quavanor.assistant.About_Activity;
import com.quavanor.assistant.App;
import com.quavanor.assistant.Download_Activity;
import com.quavanor.assistant.FeedbackActivity;
import com.quavanor.assistant.IndividualActivity;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.NoviceActivity;
import com.quavanor.assistant.PushManagementActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.SystemMessagActivity;
import com.quavanor.assistant.UserProtocolActivity;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.File_Utils;
import com.quavanor.util.ToolUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The settings tab and the screens it opens: push settings, feedback, and the beginner guide. */
public class SettingsTest extends AppSteps {

	/** Taps a view, which must start a screen of that class; the screen's intent. */
	static Intent opens(Activity a, int id, Class<?> screen) {
		a.findViewById(id).performClick();
		return AppHost.started(screen);
	}

	@Test
	public void settingsKeepWifiOnlyClearTheCacheAndOpenTheirScreens() throws Exception {
		// External storage is marked mounted before the app starts, ahead of the writes into the
		// File_Utils image cache folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = startMain();
		settle();
		File cache = File_Utils.get_huancun_img();
		// The three files add 3000, 2000 and 1000 bytes, 6000 in all, on top of whatever the cache
		// directory already holds.
		Files.write(new File(cache, "a").toPath(), new byte[3000]);
		Files.write(new File(cache, "b").toPath(), new byte[2000]);
		File cached = new File(main.getCacheDir(), "c");
		Files.write(cached.toPath(), new byte[1000]);
		// The total is summed from both folders rather than fixed at 6000, because the app's cache
		// directory may already hold files after the start. It is then formatted with the same
		// bytetoKb the label uses.
		long bytes = 0;
		for (File f : main.getCacheDir().listFiles())
			bytes += f.length();
		for (File f : cache.listFiles())
			bytes += f.length();
		String expected = File_Utils.bytetoKb(bytes);
		IndividualActivity settings = tab(main, 4);
		TextView size = (TextView) settings.findViewById(R.id.individual_hc_tv);
		// The label shows the size followed by two spaces.
		AppHost.waitFor(() -> size.getText().toString().equals(expected + "  "));

		CheckBox wifi = (CheckBox) settings.findViewById(R.id.individual_ck);
		assertEquals("仅WIFI环境下载  ", wifi.getText().toString());
		// Tapping the row flips the box's label and stores iswifi as true.
		settings.findViewById(R.id.individual_wifi).performClick();
		assertEquals("2G/3G/4G/WIFI环境均可下载  ", wifi.getText().toString());
		assertTrue(settings.getSharedPreferences("iswifi", Context.MODE_PRIVATE).getBoolean("iswifi", false));

		// Clearing the cache empties both folders, and the label drops to "0B  ". The toast names
		// the amount computed before the clear.
		settings.findViewById(R.id.individual_qingchuhuancun).performClick();
		AppHost.waitFor(() -> size.getText().toString().equals("0B  "));
		assertEquals("共清除" + expected + "缓存~！", toast());
		assertEquals(0, cache.list().length);
		assertFalse(cached.exists());

		opens(settings, R.id.individual_guanyuwom, About_Activity.class);
		Intent agreement = opens(settings, R.id.individual_yonghuxieyi, UserProtocolActivity.class);
		assertEquals(1, agreement.getIntExtra("type", 0));
		Activity protocol = AppHost.start(agreement);
		assertEquals(settings.getString(R.string.user_protocol_text),
				text(protocol, R.id.protocol_tv));
		opens(settings, R.id.individual_xiazai, Download_Activity.class);
		opens(settings, R.id.individual_tuisong, PushManagementActivity.class);
		opens(settings, R.id.individual_xitongxiaoxi, SystemMessagActivity.class);
		Intent feedback = opens(settings, R.id.individual_yijianfankui, FeedbackActivity.class);
		assertEquals(1, feedback.getIntExtra("type", 0));

		// App.iswifi is reset by hand so the reopened tab has to restore both the box and the
		// field from the stored preference.
		App.iswifi = false;
		CheckBox again = (CheckBox) tab(startMain(), 4).findViewById(R.id.individual_ck);
		assertTrue(again.isChecked());
		assertTrue(App.iswifi);
	}

	@Test
	public void pushSettingsKeepTheirFourSwitches() throws Exception {
		tab(startMain(), 4).findViewById(R.id.individual_tuisong).performClick();
		PushManagementActivity push = AppHost.follow();
		// xitong and kefu are tapped once each and chengguo twice, so in assertChecked order
		// (system, results, exchange, service) the expected states are true, false, false, true.
		push.findViewById(R.id.push_xitong).performClick();
		push.findViewById(R.id.push_kefu).performClick();
		push.findViewById(R.id.push_chengguo).performClick();
		push.findViewById(R.id.push_chengguo).performClick();
		assertChecked(push, true, false, false, true);
		SharedPreferences prefs = push.getSharedPreferences("push", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("xitongxiaoxi", false));
		assertTrue(prefs.getBoolean("kefu", false));
		assertFalse(prefs.getBoolean("chengguo", true));
		// duihuan is never tapped, so its key is never written.
		assertFalse(prefs.contains("duihuan"));

		push.findViewById(R.id.push_duihuan).performClick();
		PushManagementActivity reopened = AppHost.start(new Intent(App.context, PushManagementActivity.class));
		// The reopened screen reads all four switches back from the preferences, with exchange now
		// on after the one tap.
		assertChecked(reopened, true, false, true, true);
	}

	private static void assertChecked(Activity push, boolean system, boolean results, boolean exchange, boolean service) {
		assertEquals(system, ((CheckBox) push.findViewById(R.id.push_cktx)).isChecked());
		assertEquals(results, ((CheckBox) push.findViewById(R.id.push_ckcg)).isChecked());
		assertEquals(exchange, ((CheckBox) push.findViewById(R.id.push_ckdh)).isChecked());
		assertEquals(service, ((CheckBox) push.findViewById(R.id.push_ckkf)).isChecked());
	}

	@Test
	public void feedbackIsPostedAndThanked() throws Exception {
		String uid = signInOnTheLoginScreen();
		tab(startMain(), 4).findViewById(R.id.individual_yijianfankui).performClick();
		FeedbackActivity feedback = AppHost.follow();
		// The count is taken first, so the check for one new entry holds whatever feedback earlier
		// tests posted.
		int before;
		synchronized (STATE) {
			before = STATE.feedbacks.size();
		}
		// With the box empty, the post is refused with a toast.
		feedback.findViewById(R.id.title_rightf).performClick();
		assertEquals("写点啥吧！", toast());
		EditText text = (EditText) feedback.findViewById(R.id.feedback_yj);
		text.setText("下载到一半会停");
		// The counter shows the length of the seven-character text out of 140.
		assertEquals("7/140", text(feedback, R.id.feedback_tv));
		feedback.findViewById(R.id.title_rightf).performClick();
		AppHost.waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈，我们会及时认真严肃处理~！", toast());
		synchronized (STATE) {
			assertEquals(before + 1, STATE.feedbacks.size());
			// The new entry is at index before, and it carries the signed-in uid, this device's id
			// and type "1".
			State.Feedback f = STATE.feedbacks.get(before);
			assertEquals("下载到一半会停", f.content);
			assertEquals(uid, f.u_id);
			assertEquals(ToolUtils.getImis(App.context), f.phone_code);
			assertEquals("1", f.type);
		}
	}

	@Test
	public void beginnerGuideShowsAndOpensFeedback() throws Exception {
		Activity zone = tab(startMain(), 2);
		GridView grid = (GridView) zone.findViewById(R.id.profile_gv);
		// The fourth cell of the grid on tab 2 opens the guide.
		tapRow(grid, 3);
		NoviceActivity guide = AppHost.follow();
		assertEquals(guide.getString(R.string.xinshoubidu), text(guide, R.id.title_text));
		Intent feedback = opens(guide, R.id.title_rightf, FeedbackActivity.class);
		assertEquals(1, feedback.getIntExtra("type", 0));
		AppHost.start(feedback);
	}
}
