// Replacement for xUtils 2's com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack, written for this project from the app's calls.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Told how one BitmapUtils.display goes, on the main thread. The loading image is put on the
 * container before loading starts; putting the result (or the failed image) on it is up to
 * onLoadCompleted and onLoadFailed. Nothing is told once the container was given another image.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	/** Loading has left the queue. */
	public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
	}

	/** Download progress in bytes; total is -1 when unknown. */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/** drawable is the configured failed image, or null. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
