/*
 * Sends push-library broadcasts into the app and checks the notifications it posts, where a tapped
 * notification leads, and the system message list with its unread badge. push builds the broadcast
 * with the type in the JSON extra and idles the host, so the receiver has run before any check.
 * message creates a State.Message with a fresh id from STATE.nextId. resume pauses and resumes
 * MainActivity so the badge tests can observe what it does when it is resumed.
 */
package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.ExchangeActivity;
import com.quavanor.assistant.FeedbackActivity;
import com.quavanor.assistant.IndividualActivity;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.PushManagementActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.SystemMessagActivity;
import com.quavanor.assistant.UserlogoutActivity;
import com.quavanor.assistant.WageActivity;
import com.quavanor.assistant.Welcome_Activity;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Push messages, and the system messages they lead to. */
public class PushTest extends AppSteps {

	/** What the push service broadcasts for a custom message. */
	static void push(String type, String title, String message) {
		// The type travels as JSON in EXTRA_EXTRA, as {"type":"2"} for type 2.
		App.context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
		AppHost.idle();
	}

	@Test
	public void pushMessagesNotifyUnlessMutedAndOpenTheMessages() throws Exception {
		PushManagementActivity settings = AppHost.start(new Intent(App.context, PushManagementActivity.class));
		// After one click on push_duihuan, type 3 must post nothing, while types 1, 2 and 4 each
		// post notification id 1.
		settings.findViewById(R.id.push_duihuan).performClick();
		NotificationManager nm = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String type : new String[] { "1", "2", "3", "4" }) {
			// Clearing first makes each type's check see only its own notification.
			nm.cancelAll();
			push(type, "标题" + type, "内容" + type);
			if ("3".equals(type)) {
				assertEquals(0, shadowOf(nm).size());
			} else {
				Notification n = shadowOf(nm).getNotification(1);
				assertEquals("标题" + type, shadowOf(n).getContentTitle());
				assertEquals("内容" + type, shadowOf(n).getContentText());
				assertEquals("内容" + type, n.tickerText);
			}
		}
		// An empty title and a null message must fall back to fixed title, text and ticker
		// strings.
		push("2", "", null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("应用助手", shadowOf(n).getContentTitle());
		assertEquals("点击查看", shadowOf(n).getContentText());
		assertEquals("收到新消息", n.tickerText);

		// The notification's intent starts an ACTION_SEND with type text/assistant, which must
		// reach Welcome_Activity.
		n.contentIntent.send();
		Intent tap = AppHost.nextStarted();
		assertEquals(Intent.ACTION_SEND, tap.getAction());
		assertEquals("text/assistant", tap.getType());
		Activity welcome = AppHost.start(tap);
		assertEquals(Welcome_Activity.class, welcome.getClass());
		AppHost.waitFor(() -> {
			AppHost.advance(100);
			return welcome.isFinishing();
		});
		List<String> started = new ArrayList<String>();
		// Reads started intents until none are left; MainActivity must get type 2, and sorting
		// drops the order in which the two screens were started.
		for (Intent i; (i = AppHost.nextStarted()) != null;) {
			started.add(i.getComponent().getShortClassName());
			if (i.getComponent().getClassName().equals(MainActivity.class.getName()))
				assertEquals(2, i.getIntExtra("type", 0));
		}
		started.sort(null);
		assertEquals("[.MainActivity, .SystemMessagActivity]", started.toString());
	}

	@Test
	public void aMessageWithoutExtrasStillNotifies() {
		// No EXTRA_EXTRA at all, so there is no type to read, and the message must still be
		// posted.
		App.context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_TITLE, "标题").putExtra(JPushInterface.EXTRA_MESSAGE, "内容"));
		AppHost.idle();
		NotificationManager nm = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("内容", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
	}

	@Test
	public void systemMessagesPageOpenByTypeAndClearTheBadge() throws Exception {
		String uid = signInOnTheLoginScreen();
		int mine = 0;
		synchronized (STATE) {
			for (int i = 0; i < 12; i++)
				STATE.messages.add(0, message(uid, new String[] { "1", "3", "4" }[i % 3], "消息" + i));
			for (State.Message m : STATE.messages)
				if (m.u_id == null || m.u_id.equals(uid))
					mine++;
		}
		int unread = mine;
		MainActivity main = startMain();
		View badge = main.getTabHost().getTabWidget().getChildTabViewAt(4).findViewById(R.id.tab_item_ntv);
		AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(unread, App.systemIndex);
		IndividualActivity settings = tab(main, 4);
		TextView count = (TextView) settings.findViewById(R.id.individual_systemindex);
		assertEquals(String.valueOf(unread), count.getText().toString());

		settings.findViewById(R.id.individual_xitongxiaoxi).performClick();
		// Opening the messages hides the count at once.
		assertEquals(View.GONE, count.getVisibility());
		SystemMessagActivity messages = AppHost.follow();
		ListView list = list(messages.findViewById(R.id.xlist));
		AppHost.waitFor(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("消息11", text(first, R.id.system_content));
		assertEquals("成果消息", text(first, R.id.system_title));
		resume(main);
		// The 10 rows shown count as read, so with 14 unread, 4 remain after resume and the badge
		// stays.
		AppHost.waitFor(() -> App.systemIndex == unread - 10);
		assertEquals(View.VISIBLE, badge.getVisibility());

		pull(list, false);
		// Pulling loads the rest, so every unread message is shown and the badge goes after
		// resume.
		AppHost.waitFor(() -> rows(list) == unread);
		resume(main);
		AppHost.waitFor(() -> badge.getVisibility() == View.GONE);

		// Earlier started intents are cleared so that each row tap below checks only what it
		// starts.
		AppHost.drain();
		Class<?>[] opens = { WageActivity.class, ExchangeActivity.class, FeedbackActivity.class };
		for (int i = 0; i < 3; i++) {
			// Rows 0 to 2 hold types "4", "3" and "1" (i = 11, 10 and 9), which open WageActivity,
			// ExchangeActivity and FeedbackActivity, each with type 1.
			tapRow(list, i);
			assertEquals(1, AppHost.started(opens[i]).getIntExtra("type", 0));
		}
		// The last row must start nothing.
		tapRow(list, unread - 1);
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void exchangeAndWagesMessagesAskASignedOutUserToSignIn() throws Exception {
		// Messages with a null u_id are seen by everyone; with no one signed in, types "3" and "4"
		// must lead to UserlogoutActivity.
		List<State.Message> added = List.of(message(null, "3", "兑换"), message(null, "4", "工资"));
		synchronized (STATE) {
			STATE.messages.addAll(0, added);
		}
		try {
			SystemMessagActivity messages = AppHost.start(new Intent(App.context, SystemMessagActivity.class));
			ListView rows = list(messages.findViewById(R.id.xlist));
			AppHost.waitFor(() -> rows.getAdapter().getCount() > 3);
			for (int i = 0; i < 2; i++) {
				tapRow(rows, i);
				AppHost.started(UserlogoutActivity.class);
			}
		} finally {
			synchronized (STATE) {
				// Removed again so that later tests see the message list without these two.
				STATE.messages.removeAll(added);
			}
		}
	}

	private static State.Message message(String uid, String type, String info) {
		State.Message m = new State.Message();
		synchronized (STATE) {
			// Only the id is taken under the lock; the other fields belong to a message that is
			// not yet shared.
			m.id = STATE.nextId++;
		}
		m.u_id = uid;
		m.type = type;
		m.info = info;
		m.time = System.currentTimeMillis();
		return m;
	}

	/** The user comes back to MainActivity. */
	private static void resume(Activity main) {
		// A pause and then a resume, in that order, as when the user comes back to the screen.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
	}
}
