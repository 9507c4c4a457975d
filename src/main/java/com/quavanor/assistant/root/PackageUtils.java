package com.quavanor.assistant.root;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Installs downloaded APKs.
 */
public class PackageUtils {

	private PackageUtils() {
	}

	/**
	 * Opens the system installer for the APK at filePath. Called from a worker thread, so the
	 * intent starts a new task. Returns false when the file is missing or empty, or when the
	 * installer cannot be started.
	 */
	public static boolean installNormal(Context context, String filePath) {
		if (filePath == null) {
			return false;
		}
		File file = new File(filePath);
		// A directory, a missing path or a 0-byte file gives false.
		if (!file.exists() || !file.isFile() || file.length() <= 0) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed when context is not an Activity; startActivity from such a context throws without
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}
}
