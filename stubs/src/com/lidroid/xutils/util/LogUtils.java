// Replacement for xUtils 2's com.lidroid.xutils.util.LogUtils, written for this project from the app's calls.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Logs through android.util.Log, tagged with the calling class's simple name.
 */
public class LogUtils {

	private LogUtils() {
	}

	public static void e(String msg, Throwable tr) {
		Log.e(callerTag(), msg == null ? String.valueOf(tr) : msg, tr);
	}

	/**
	 * xUtils also puts the calling method and line into the tag.
	 */
	private static String callerTag() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		String name = trace.length > 2 ? trace[2].getClassName() : "xUtils";
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
