package com.quavanor.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as its users would (README): the replacement server, then the app under
 * Robolectric from the launcher intent; the splash runs through to MainActivity, whose screen is
 * saved to target/screen.png and whose texts are printed.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("server: " + AppHost.server.url());
		AppHost.start(AppHost.launcherIntent());
		Intent next = null;
		// Up to 200 rounds of 50 ms real time and 100 ms looper time, about 10 s in all. If
		// nothing started, next stays null and start throws.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			// Looper time is advanced because the splash waits on delayed posts.
			AppHost.advance(100);
			next = AppHost.nextStarted();
		}
		Activity main = AppHost.start(next);
		// 40 rounds, about 2 s of real and looper time, for requests and images to arrive before
		// the screenshot.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			AppHost.advance(50);
		}
		View root = main.getWindow().getDecorView();
		// A view that was never laid out has zero size, and createBitmap throws
		// IllegalArgumentException on it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(main.getClass().getSimpleName() + " (" + file.getAbsolutePath() + ")");
		print(root);
	}

	private static void print(View v) {
		// Hidden views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
