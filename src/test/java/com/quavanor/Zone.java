package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.DeveloperStateBean;
import com.quavanor.bean.User_Bean;
import com.quavanor.host.AppHost;
import com.quavanor.host.AppTest;
import com.quavanor.stubserver.State;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;

import org.robolectric.shadows.ShadowActivity;

import java.util.function.Function;

/** What the developer-zone tests share: signing in, the server's state, lists and taps. */
abstract class Zone extends AppTest {
	static final State STATE = AppHost.server.state();
	private static int users;

	/** Signs in through the server's WeChat login as WXEntryActivity does; a new user each time. */
	static String signIn(String nickname) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("phone_code", ToolUtils.getImis(App.context));
		p.addBodyParameter("oauth_token", "zone-" + System.nanoTime() + "-" + (++users));
		p.addBodyParameter("nickname", nickname);
		p.addBodyParameter("sex", "1");
		p.addBodyParameter("avatar", "");
		String json = post(p, UrlUtils.getWxLogin());
		User_Bean user = JsonUtils.getObject(json, User_Bean.class);
		App.setUserinfo_Bean(user, json);
		return user.getData().getU_id();
	}

	static String post(RequestParams p, String url) {
		BuildTest.Reply<String> r = new BuildTest.Reply<String>();
		HttpManager.post(p, url, r);
		AppHost.waitFor(r::done);
		assertNull(r.failure);
		return r.result;
	}

	/** Publishes a post for the signed-in user through the server, as SubmitCommentActivity does; answers its id. */
	static String publish(String content) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		p.addBodyParameter("content", content);
		p.addBodyParameter("forum_status", "1");
		p.addBodyParameter("type", "1");
		return JsonUtils.getObject(post(p, UrlUtils.getPublish()), Posted.class).data.getId();
	}

	/** The server's reply to a post. */
	static class Posted {
		DeveloperStateBean.DeveloperState data;
	}

	static void comment(String post, String content) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		p.addBodyParameter("c_id", post);
		p.addBodyParameter("content", content);
		post(p, UrlUtils.getComment());
	}

	/** Reads the server's state under its lock. */
	static <T> T server(Function<State, T> read) {
		synchronized (STATE) {
			return read.apply(STATE);
		}
	}

	/** The next activity the app started: checks its class and starts it. */
	static <T extends Activity> T follow(Class<T> expected) {
		Intent next = AppHost.nextStarted();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return AppHost.start(next);
	}

	/** The next started activity's class name (null when none), without starting it. */
	static String started() {
		Intent next = AppHost.nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	static void drain() {
		while (AppHost.nextStarted() != null) {
		}
	}

	/** Hands a finished activity's result back to the one that asked for it. */
	static void answer(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		ShadowActivity s = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
		AppHost.idle();
	}

	/** Drags a pull-to-refresh list up from its last row, past its loading row, to load the next page. */
	static void pullUp(View root) {
		PullToRefreshListView v = (PullToRefreshListView) root.findViewById(R.id.xlist);
		v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 2);
		View r = v.getRootView();
		r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
		r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
		float x = v.getWidth() / 2f, y = v.getHeight() - 1;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y * (10 - i) / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 0, 0));
		AppHost.idle();
	}

	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.xlist)).getRefreshableView();
	}

	/** The rows of a list, without its header and footer rows. */
	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i (from 0) of a list, as its adapter draws it. */
	static View row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		return a.getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The post shown in row i of a list of posts. */
	static DeveloperStateBean.DeveloperState item(ListView list, int i) {
		return (DeveloperStateBean.DeveloperState) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	/** Taps row i (from 0) of a pull-to-refresh list, whose header is position 0. */
	static void tapRow(ListView list, int i) {
		int p = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), p, list.getAdapter().getItemId(p));
		AppHost.idle();
	}

	static void tapItem(AdapterView<?> grid, int i) {
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		AppHost.idle();
	}

	static void tap(View v) {
		assertTrue(v.performClick());
		AppHost.idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
