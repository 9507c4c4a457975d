// Stand-in for the JPush client's JPushInterface, written for this project from the app's calls.
// No push service and no network: init and setAlias do nothing, and the ACTION_* and EXTRA_* names
// are the plain strings the app's receiver and manifest use.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Push client entry points and the broadcast actions and extras its receiver reads.
 */
public final class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private JPushInterface() {
	}

	/** No push service runs here, so there is nothing to log, start or register. */
	public static void setDebugMode(boolean enable) {
	}

	public static void init(Context context) {
	}

	/**
	 * Does nothing and never calls the callback, whereas JPush registers the alias and reports the
	 * outcome to it.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
	}

	/** Removes the notification with this id from the status bar. */
	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(notificationId);
		}
	}
}
