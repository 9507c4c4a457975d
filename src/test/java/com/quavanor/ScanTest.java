package com.quavanor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.CaptureActivity;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.Welcome_Activity;
import com.quavanor.assistant.dialog.ShareDialog;
import com.quavanor.camera.CameraPreview;
import com.quavanor.host.AppHost;
import com.quavanor.util.ToolUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The QR scanner, reading the code the share dialog draws for an app. */
public class ScanTest extends AppSteps {

	@Test
	public void aSharedAppsCodeOpensTheApp() throws Exception {
		// a signed-in user shares 轻听音乐 from its detail; the QR dialog draws its works_show link
		String uid = signIn("小明");
		App_info_Activity info = AppHost.start(new Intent(app(), App_info_Activity.class)
				.putExtra("type", "1").putExtra("genre", 1).putExtra("appid", "10005"));
		// The detail loads its data asynchronously; the share button is tapped only once the name
		// is shown.
		AppHost.waitFor(() -> "轻听音乐".equals(text(info, R.id.app_name)));
		info.findViewById(R.id.title_rightf).performClick();
		Intent share = AppHost.started(ShareDialog.class);
		String url = share.getStringExtra("url");
		// startsWith, because more parameters follow appid in the link.
		assertTrue(url, url.startsWith(SERVER + "/v3/wap/works_show?uid=" + uid + "&appid=10005"));
		AppHost.<ShareDialog>start(share).findViewById(R.id.erweima).performClick();
		ImageView code = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.zxing_iv);
		Bitmap shown = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// held straight or turned a quarter: zxing's detector misses about one link in a hundred one way up
		Bitmap[] frames = { frame(shown, false), frame(shown, true) };

		// the scanner, started as the home tab's title bar starts it: a frame without a code is
		// passed over
		CaptureActivity scanner = AppHost.start(new Intent(info, CaptureActivity.class));
		// CameraPreview.getOpen() gives the preview the scanner opened; frames are fed to it by
		// hand.
		CameraPreview camera = CameraPreview.getOpen();
		// Twenty blank frames, each given a turn of the host's loop and 10 ms, so several have
		// been decoded before checking that nothing was started.
		for (int i = 0; i < 20; i++) {
			camera.deliverFrame(frame(null, false));
			AppHost.waitFor(() -> true);
			Thread.sleep(10);
		}
		assertNull(AppHost.nextStarted());

		// the frame holding the code: its link goes to ACTION_VIEW
		Intent[] view = new Intent[1];
		// The code frame is fed on every poll, straight or turned at random, until the scanner
		// starts something; view[0] keeps that intent.
		AppHost.waitFor(() -> {
			camera.deliverFrame(frames[Math.random() < 0.5 ? 0 : 1]);
			return (view[0] = AppHost.nextStarted()) != null;
		});
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals(url, view[0].getDataString());
		// A decoded link also finishes the scanner.
		assertTrue(scanner.isFinishing());

		// the browser shows the page and follows its link into the app
		String page;
		// The share page is fetched from the server the link points at, as a browser would.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"(quavanor://[^\"]+)\"").matcher(page);
		assertTrue(page, link.find());
		app().startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(link.group(1).replace("&amp;", "&"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		AppHost.follow(Welcome_Activity.class);
		Intent[] next = new Intent[1];
		// Time moves on 100 ms per poll so the welcome screen's timed steps run.
		AppHost.waitFor(() -> {
			AppHost.advance(100);
			return (next[0] = AppHost.nextStarted()) != null;
		});
		Intent detail = next[0]; // the host hands the latest first: the detail over MainActivity
		assertEquals(App_info_Activity.class.getName(), detail.getComponent().getClassName());
		// MainActivity must also have been started, beneath the detail.
		AppHost.started(MainActivity.class);
		assertEquals("10005", detail.getStringExtra("appid"));
		assertEquals(1, detail.getIntExtra("genre", 0));
		Activity opened = AppHost.start(detail);
		AppHost.waitFor(() -> "轻听音乐".equals(text(opened, R.id.app_name)));
	}

	@Test
	public void theAppsOwnLinkGoesToItsLinkHandlingAndTextIsShown() {
		CaptureActivity scanner = AppHost.start(new Intent(app(), CaptureActivity.class));
		TextView result = (TextView) scanner.findViewById(R.id.capture_result);
		// Plain text, a link of another scheme and the app's own scheme: only the last starts a
		// screen, the other two stay in the result view.
		for (String text : new String[] { "兑换码 FRUIT-N7K2Q", "mailto:someone", "quavanor://app?applyid=20001&genre=2" }) {
			Bitmap frame = frame(ToolUtils.getSingleton().createImage(text, 200, 200, null), false);
			Intent[] view = new Intent[1];
			AppHost.waitFor(() -> {
				CameraPreview.getOpen().deliverFrame(frame);
				// Ends as soon as the text shows or a screen starts, so no case needs a fixed
				// wait.
				return text.equals(result.getText().toString()) || (view[0] = AppHost.nextStarted()) != null;
			});
			// A screen starts exactly for the quavanor link.
			assertEquals(text.startsWith("quavanor"), view[0] != null);
			if (view[0] != null) {
				assertEquals(Welcome_Activity.class.getName(), view[0].getComponent().getClassName());
				assertEquals(text, view[0].getDataString());
			}
		}
		assertEquals(View.VISIBLE, result.getVisibility());
		assertTrue(scanner.isFinishing());
	}

	/** A grey 480 x 640 camera frame, holding the code (when given) off its centre, turned a quarter if asked. */
	static Bitmap frame(Bitmap code, boolean turned) {
		// The code is pasted at column 90, row 200. It must fit: straight, at most 390 wide and
		// 440 high; turned, those limits swap. A 200 x 200 code spans columns 90 to 289 and rows
		// 200 to 399.
		int w = 480, h = 640;
		int[] px = new int[w * h];
		// Opaque mid-grey in ARGB, so the blank frames hold no code.
		java.util.Arrays.fill(px, 0xff8a8a8a);
		if (code != null) {
			int cw = code.getWidth(), ch = code.getHeight();
			int[] c = new int[cw * ch];
			code.getPixels(c, 0, cw, 0, 0, cw, ch);
			for (int y = 0; y < ch; y++)
				for (int x = 0; x < cw; x++)
					px[(200 + (turned ? x : y)) * w + 90 + (turned ? ch - 1 - y : x)] = c[y * cw + x];
		}
		Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		frame.setPixels(px, 0, w, 0, 0, w, h);
		return frame;
	}
}
