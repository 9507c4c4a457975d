package com.quavanor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picking, cropping and compressing pictures, and bitmap conversions.
 */
public class ImageUtils {
	/** Longest side, in pixels, of a compressed picture. */
	private static final int MAX_SIDE = 1280;
	/** Largest size, in bytes, of a compressed picture while the quality can still drop. */
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * Opens the gallery to pick one picture; the picked Uri comes back as data.getData() in
	 * onActivityResult under requestCode.
	 */
	public static void openPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Replaces the constructor's data with the same Uri plus a type, so only images are
		// offered.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the system crop screen on the picture. The crop is written to
	 * File_Utils.get_img()/imgtemp.jpg, which the caller reads when requestCode comes back OK.
	 * aspectX and aspectY fix the crop's proportions; 0 leaves them free. returnData also asks
	 * for the small cropped bitmap in the result intent.
	 */
	public static void startPhotoZoom(Activity activity, int requestCode, Uri uri, int aspectX,
			int aspectY, boolean returnData) {
		// A fixed name: each crop overwrites the last, so only one crop can be pending at a time.
		File output = new File(File_Utils.get_img(), "imgtemp.jpg");
		// An earlier crop must not be taken for this one if the crop screen writes nothing.
		if (output.exists()) {
			output.delete();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the crop screen read a content Uri that was granted to this app.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// A ratio is set only when both are positive; one zero leaves both free.
		if (aspectX > 0 && aspectY > 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		intent.putExtra("scale", true);
		// The bitmap in the result intent is separate from the full crop, which is the file at
		// EXTRA_OUTPUT.
		intent.putExtra("return-data", returnData);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Shrinks the picture to at most 1280 pixels on its longest side and saves it as JPEG, lowering
	 * the quality until it is under 200 KB, as File_Utils.get_img()/name.jpg. Returns that path, or
	 * null when the picture cannot be read or written. Runs off the UI thread.
	 */
	public static String compressImage(String path, String name) {
		// Decoded at a power-of-two reduction, so the longest side can fall well under 1280: 1500
		// pixels becomes 750.
		Bitmap bitmap = BitmapUtils.getBitmapByPath(path, MAX_SIDE, MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80, … down to 10; at 10 the bytes are written even if they still
		// exceed 200 KB.
		while (out.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			// Drops the previous attempt so only the last compression is written.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The JPEG bytes are already in out, so the bitmap can be freed before the file is
		// written.
		bitmap.recycle();
		// The same name overwrites the earlier file.
		File file = new File(File_Utils.get_img(), name + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out.writeTo(fos);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a BitmapDrawable's own bitmap; any other drawable is drawn at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1 (a ColorDrawable, for one); 1 keeps
		// createBitmap from throwing.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * PNG bytes of the bitmap (used as share thumbnails); with recycle the bitmap is freed after.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality argument; the bytes are lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			// Recycled only after compress has read the pixels.
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
