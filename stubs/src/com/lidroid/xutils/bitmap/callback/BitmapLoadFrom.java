// Replacement for xUtils 2's com.lidroid.xutils.bitmap.callback.BitmapLoadFrom, written for this project from the app's calls.
package com.lidroid.xutils.bitmap.callback;

/**
 * Where a displayed bitmap came from.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
