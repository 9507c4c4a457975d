package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.quavanor.host.AppTest;
import com.quavanor.stubserver.State;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Push messages, and the system messages they lead to. */
public class PushTest extends AppTest {
	static final State STATE = AppHost.server.state();

	/** What the push service broadcasts for a custom message. */
	static void push(String type, String title, String message) {
		App.context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
		AppHost.idle();
	}

	@Test
	public void pushMessagesNotifyUnlessMutedAndOpenTheMessages() throws Exception {
		PushManagementActivity settings = AppHost.start(new Intent(App.context, PushManagementActivity.class));
		settings.findViewById(R.id.push_duihuan).performClick();
		NotificationManager nm = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String type : new String[] { "1", "2", "3", "4" }) {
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
		push("2", "", null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("应用助手", shadowOf(n).getContentTitle());
		assertEquals("点击查看", shadowOf(n).getContentText());
		assertEquals("收到新消息", n.tickerText);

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
		for (Intent i; (i = AppHost.nextStarted()) != null;) {
			started.add(i.getComponent().getShortClassName());
			if (i.getComponent().getClassName().equals(MainActivity.class.getName()))
				assertEquals(2, i.getIntExtra("type", 0));
		}
		started.sort(null);
		assertEquals("[.MainActivity, .SystemMessagActivity]", started.toString());
	}

	@Test
	public void systemMessagesPageOpenByTypeAndClearTheBadge() throws Exception {
		String uid = SignInTest.signIn();
		int mine = 0;
		synchronized (STATE) {
			for (int i = 0; i < 12; i++)
				STATE.messages.add(0, message(uid, new String[] { "1", "3", "4" }[i % 3], "消息" + i));
			for (State.Message m : STATE.messages)
				if (m.u_id == null || m.u_id.equals(uid))
					mine++;
		}
		int unread = mine;
		MainActivity main = AppHost.start(new Intent(App.context, MainActivity.class));
		View badge = main.getTabHost().getTabWidget().getChildTabViewAt(4).findViewById(R.id.tab_item_ntv);
		AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(unread, App.systemIndex);
		main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		IndividualActivity settings = (IndividualActivity) main.getCurrentActivity();
		TextView count = (TextView) settings.findViewById(R.id.individual_systemindex);
		assertEquals(String.valueOf(unread), count.getText().toString());

		settings.findViewById(R.id.individual_xitongxiaoxi).performClick();
		assertEquals(View.GONE, count.getVisibility());
		SystemMessagActivity messages = AppHost.follow();
		PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.xlist);
		ListView rows = list.getRefreshableView();
		Adapter shown = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		AppHost.waitFor(() -> shown.getCount() == 10);
		View first = shown.getView(0, null, rows);
		assertEquals("消息11", ((TextView) first.findViewById(R.id.system_content)).getText().toString());
		assertEquals("成果消息", ((TextView) first.findViewById(R.id.system_title)).getText().toString());
		resume(main);
		AppHost.waitFor(() -> App.systemIndex == unread - 10);
		assertEquals(View.VISIBLE, badge.getVisibility());

		pullUp(list);
		AppHost.waitFor(() -> shown.getCount() == unread);
		resume(main);
		AppHost.waitFor(() -> badge.getVisibility() == View.GONE);

		while (AppHost.nextStarted() != null)
			;
		String[] opens = { WageActivity.class.getName(), ExchangeActivity.class.getName(), FeedbackActivity.class.getName() };
		for (int position = 1; position <= 3; position++) {
			rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
			Intent next = AppHost.nextStarted();
			assertEquals(opens[position - 1], next.getComponent().getClassName());
			assertEquals(1, next.getIntExtra("type", 0));
		}
		rows.performItemClick(null, unread, unread);
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void exchangeAndWagesMessagesAskASignedOutUserToSignIn() throws Exception {
		List<State.Message> added = List.of(message(null, "3", "兑换"), message(null, "4", "工资"));
		synchronized (STATE) {
			STATE.messages.addAll(0, added);
		}
		try {
			SystemMessagActivity messages = AppHost.start(new Intent(App.context, SystemMessagActivity.class));
			ListView rows = ((PullToRefreshListView) messages.findViewById(R.id.xlist)).getRefreshableView();
			AppHost.waitFor(() -> rows.getAdapter().getCount() > 3);
			for (int position = 1; position <= 2; position++) {
				rows.performItemClick(null, position, position);
				assertEquals(UserlogoutActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
			}
		} finally {
			synchronized (STATE) {
				STATE.messages.removeAll(added);
			}
		}
	}

	private static State.Message message(String uid, String type, String info) {
		State.Message m = new State.Message();
		synchronized (STATE) {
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
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
	}

	/** Drags the list up with the finger past its end, as a user asks for the next page. */
	static void pullUp(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		rows.setSelection(rows.getCount() - 2);
		AppHost.advance(100);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 20;
		float[] ys = { 0, 30, 40, 60, 100, 200, 400, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, y - ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		AppHost.advance(1000);
	}
}
