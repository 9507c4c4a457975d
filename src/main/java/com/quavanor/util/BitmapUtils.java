package com.quavanor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files at a reduced size (not xUtils' image loader of the same name).
 */
public class BitmapUtils {

	/**
	 * Decodes the file, halving its size until it fits within width x height, so a large photo
	 * does not take a full-size bitmap. Returns null when the file cannot be decoded.
	 */
	public static Bitmap getBitmapByPath(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// A zero or negative bound leaves the picture at full size.
		if (width > 0 && height > 0) {
			// Power-of-two steps: a 4000 x 3000 photo bounded by 1280 x 1280 gets sample 4, giving
			// 1000 x 750.
			while (options.outWidth / sample > width || options.outHeight / sample > height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
