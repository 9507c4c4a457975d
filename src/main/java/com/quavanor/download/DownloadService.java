package com.quavanor.download;

import android.content.Context;

/**
 * Hands out the one DownloadManager of the process. Nothing starts or binds this class as an
 * Android service; it only owns the shared manager.
 */
public class DownloadService {

	/**
	 * Read and written only inside getDownloadManager, under the class lock.
	 */
	private static DownloadManager downloadManager;

	private DownloadService() {
	}

	/**
	 * Creates the manager on first use from the application context, so an Activity passed in is
	 * not kept alive by it; every later call returns the same manager.
	 */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			Context appContext = context.getApplicationContext();
			// Falls back to the given context when getApplicationContext() returns null.
			downloadManager = new DownloadManager(appContext != null ? appContext : context);
		}
		return downloadManager;
	}
}
