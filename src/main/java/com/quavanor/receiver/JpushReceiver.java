/*
 * Handles JPush SDK broadcasts. Custom messages are turned into a local notification unless the
 * setting for their "type" is on. Notifications that the SDK displays itself are cleared at once
 * by id. Other actions are only logged. `send` fills empty title, text and ticker values with
 * fixed defaults, then posts the notification under a single fixed id that opens this app's own
 * ACTION_SEND handler.
 */
package com.quavanor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.quavanor.assistant.R;
import com.quavanor.util.Logout;
import com.quavanor.util.SharedUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

			Logout.log("1接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Logout.log("2接收到推送下来的自定义消息 : " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String tag = "";

			try {
				// With no extras, the default "{}" parses, but `getString("type")` throws. The
				// exception is caught and `tag` stays "", so the message is still shown.
				tag = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}")).getString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logout.log("tag:  " + tag);
			// True suppresses the notification. A `tag` outside "1"–"4" leaves it false. Example:
			// `tag` "3" with `getduihuan` returning true shows nothing; with false the message is
			// posted.
			boolean isswitch = false;

			if ("1".equals(tag)) {

				isswitch = SharedUtils.getkefu(context);

			} else if ("2".equals(tag)) {

				isswitch = SharedUtils.getxitongtuisong(context);

			} else if ("3".equals(tag)) {

				isswitch = SharedUtils.getduihuan(context);

			} else if ("4".equals(tag)) {

				isswitch = SharedUtils.getchengguo(context);

			}
			if (!isswitch) {
				// The message text is used both as the body and as the ticker.
				send(context, bundle.getString(JPushInterface.EXTRA_TITLE), bundle.getString(JPushInterface.EXTRA_MESSAGE), bundle.getString(JPushInterface.EXTRA_MESSAGE));
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String tag = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// The SDK already displayed this notification. Clearing it by its id removes it right
			// away, so only custom messages routed through `send` stay visible.
			JPushInterface.clearNotificationById(context, notifactionId);
			Logout.log("3接收到推送下来的通知  " + tag);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Logout.log("4用户点击打开了通知  ");
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Logout.log("[5] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			System.out.println("RICH PUSH CALLBACK");
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			System.out.println("ACTION_CONNECTION_CHANGE");
			Logout.log("[6]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Logout.log("[7] Unhandled intent - " + intent.getAction());
			System.out.println("Unhandled intent");
		}

	}

	public void send(Context context, String title, String content, String newstrng) {

		NotificationCompat.Builder mBuilder;
		String notify_title = "", ticker = "", notify_text = "";
		// A null or empty title falls back to the app name. Content and ticker fall back to fixed
		// Chinese strings in the same way.
		if (title == null || "".equals(title)) {
			notify_title = context.getResources().getString(R.string.app_name);
		} else {
			notify_title = title;
		}
		if (content == null || "".equals(content)) {
			notify_text = "点击查看";
		} else {
			notify_text = content;
		}
		if (newstrng == null || "".equals(newstrng)) {
			ticker = "收到新消息";
		} else {
			ticker = newstrng;
		}
		mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(notify_title).setContentText(notify_text);
		mBuilder.setTicker(ticker);
		mBuilder.setAutoCancel(true);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 点击的意图ACTION是跳转到Intent
		Intent resultIntent = new Intent(Intent.ACTION_SEND);
		// Together with `setPackage` below, this implicit intent resolves only to an activity in
		// this app that accepts ACTION_SEND with this MIME type. The extra "type" = 2 is handed to
		// that activity.
		resultIntent.setType("text/assistant");
		resultIntent.putExtra("type", 2);
		resultIntent.setPackage(context.getPackageName());

		// Request code 0 and flags 0 mean repeated calls get the same `PendingIntent`. That is
		// fine here because every call builds an identical intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		// The fixed id 1 passed to `notify` makes each new message replace the previous one. Sound
		// and vibration only fire if that notification is not already showing.
		mBuilder.setOnlyAlertOnce(true);
		// mId允许你当前状态栏里显示、更新
		nm.notify(1, mBuilder.build());

	}

}
