package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quavanor.assistant.App;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.PullToZoomScrollActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.UserlogoutActivity;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.DeveloperStateBean;
import com.quavanor.bean.User_Bean;
import com.quavanor.host.AppHost;
import com.quavanor.host.AppTest;
import com.quavanor.stubserver.State;
import com.quavanor.stubserver.StubServer;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Steps the app's tests share: the server's state and requests, signing in, the screens, views,
 * lists, toasts and taps.
 */
abstract class AppSteps extends AppTest {
	/** The live state of the replacement server; synchronize on it. */
	static final State STATE = AppHost.server.state();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Reads the server's state under its lock. */
	static <T> T server(Function<State, T> read) {
		// The server's own work synchronizes on STATE too, so a read here never sees a reply half
		// built.
		synchronized (STATE) {
			return read.apply(STATE);
		}
	}

	/**
	 * Like Runnable, but a step may throw checked exceptions.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Runs the step while the server answers key with a failure, as a busy server would. */
	static void refusing(String key, Step step) throws Exception {
		answering(key, r -> com.quavanor.stubserver.Reply.fail("500", "服务器繁忙"), step);
	}

	/** Runs the step while the server answers key with the handler instead of its own. */
	@SuppressWarnings("unchecked")
	static void answering(String key, StubServer.Handler handler, Step step) throws Exception {
		// routes is private to StubServer, so the handler in place is read by reflection to be put
		// back afterwards.
		Field f = StubServer.class.getDeclaredField("routes");
		f.setAccessible(true);
		// This is null when the server had no route for key; putting null back leaves the endpoint
		// absent again.
		StubServer.Handler real = ((Map<String, StubServer.Handler>) f.get(AppHost.server)).get(key);
		AppHost.server.route(key, handler);
		// The handler is restored in finally, so a failed assertion inside the step cannot leave
		// the route replaced for the tests that follow on the same server.
		try {
			step.run();
		} finally {
			AppHost.server.route(key, real);
		}
	}

	/** Runs the step while the server lacks the endpoint key: its requests fail, as over a lost connection. */
	static void failing(String key, Step step) throws Exception {
		// A null handler leaves key without a route, so every request to it fails.
		answering(key, null, step);
	}

	/** Collects one reply: the text, or the failure's message. */
	static class Reply<T> extends RequestCallBack<T> {
		T result;
		String failure;
		long total;

		@Override
		public void onSuccess(ResponseInfo<T> info) {
			result = info.result;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			failure = msg;
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			this.total = total;
		}

		/**
		 * A success only counts once its result is non-null; until then waitFor keeps waiting.
		 */
		boolean done() {
			return result != null || failure != null;
		}
	}

	/** The reply to a GET, or to a POST when params are given, sent with HttpManager; it must not fail. */
	static String request(RequestParams post, String url) {
		Reply<String> reply = new Reply<String>();
		if (post == null)
			HttpManager.get(null, url, reply);
		else
			HttpManager.post(post, url, reply);
		AppHost.waitFor(reply::done);
		// Any failure fails the test here, so request cannot reach an endpoint that refusing or
		// failing has replaced.
		assertNull(reply.failure);
		return reply.result;
	}

	/** The JSON reply to a GET, or to a POST when params are given. */
	static JSONObject call(RequestParams post, String url) throws Exception {
		return new JSONObject(request(post, url));
	}

	/**
	 * Signs in as a new user through the server's WeChat login, with what WXEntryActivity sends,
	 * and saves the reply as it saves a login; answers the user's u_id.
	 */
	static String signIn(String nickname) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("phone_code", ToolUtils.getImis(app()));
		// A fresh token on every call, so each sign-in makes a new user rather than finding an
		// earlier one.
		p.addBodyParameter("oauth_token", "union" + System.nanoTime());
		p.addBodyParameter("bind_type", "1");
		p.addBodyParameter("nickname", nickname);
		p.addBodyParameter("sex", "1");
		p.addBodyParameter("avatar", "");
		p.addBodyParameter("terrace_type", "2");
		p.addBodyParameter("sign", App.sign);
		String json = request(p, UrlUtils.getWxLogin());
		User_Bean user = JsonUtils.getObject(json, User_Bean.class);
		App.setUserinfo_Bean(user, json);
		return user.getData().getU_id();
	}

	/** Signs in as the server's user uid: its userinfo reply saved as WXEntryActivity saves a login. */
	static void signInAs(String uid) {
		String json = request(null, UrlUtils.getUserinfo(uid, App.sign));
		App.setUserinfo_Bean(JsonUtils.getObject(json, User_Bean.class), json);
		assertEquals(uid, App.getUserinfo_Bean().getU_id());
	}

	/** Signs in as a new WeChat user of this device, given the tickets; its u_id. */
	static String newUser(int tickets) {
		String uid = signIn("新人");
		// The tickets are set on the server's copy of the user; signing in again brings that value
		// into the app's saved login.
		synchronized (STATE) {
			STATE.users.get(uid).openTickets = tickets;
		}
		signInAs(uid);
		return uid;
	}

	/** Signs in on the login screen that every login-gated tap opens; returns the new user's u_id. */
	static String signInOnTheLoginScreen() {
		UserlogoutActivity login = AppHost.start(new Intent(App.context, UserlogoutActivity.class));
		login.findViewById(R.id.userlog_wx).performClick();
		// The tap starts the WeChat screen; once it is finishing, the login has been saved.
		Activity wx = AppHost.follow();
		AppHost.waitFor(wx::isFinishing);
		return App.getUserinfo_Bean().getU_id();
	}

	/** Publishes a post for the signed-in user through the server, as SubmitCommentActivity does; answers its id. */
	static String publish(String content) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		p.addBodyParameter("content", content);
		p.addBodyParameter("forum_status", "1");
		p.addBodyParameter("type", "1");
		return JsonUtils.getObject(request(p, UrlUtils.getPublish()), Posted.class).data.getId();
	}

	/** The server's reply to a post. */
	static class Posted {
		/**
		 * Mirrors the reply's JSON shape, a data object holding the new post, for JsonUtils.
		 */
		DeveloperStateBean.DeveloperState data;
	}

	/**
	 * Adds a comment to post for the signed-in user; the reply must not fail.
	 */
	static void comment(String post, String content) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		p.addBodyParameter("c_id", post);
		p.addBodyParameter("content", content);
		request(p, UrlUtils.getComment());
	}

	/** Makes a package installed, with a launcher activity, as the package manager would have it. */
	static void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = String.valueOf(versionCode);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Installing the package alone leaves no launchable activity, so a Main activity with a
		// MAIN/LAUNCHER filter is added and a launch intent for pkg resolves.
		shadowOf(app().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** MainActivity, as Welcome_Activity starts it. */
	static MainActivity startMain() {
		return AppHost.start(new Intent(app(), MainActivity.class));
	}

	/** Taps MainActivity's tab at index (the centre button for the third) and returns the activity it shows. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(MainActivity main, int index) {
		// The third position is the centre button, not a child of the tab widget. The cast to T is
		// unchecked, so a wrong T fails only where the result is used.
		click(index == 2 ? main.findViewById(R.id.tab_item_ll) : main.getTabHost().getTabWidget().getChildTabViewAt(index));
		return (T) main.getCurrentActivity();
	}

	/** Opens the screen behind item i of the developer zone's grid (PullToZoomScrollActivity), which must be of that class. */
	static <T extends Activity> T fromTheDeveloperGrid(int i, Class<T> screen) {
		PullToZoomScrollActivity zone = AppHost.start(new Intent(App.context, PullToZoomScrollActivity.class));
		tapRow((GridView) zone.findViewById(R.id.profile_gv), i);
		return AppHost.follow(screen);
	}

	/** The fragment of page i of a screen's pager (R.id.vPager). */
	static Fragment fragment(FragmentActivity a, int i) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page the
		// pager has not made yet gives null, and page() then throws.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + i);
	}

	/** The view of page i of a screen's pager (R.id.vPager). */
	static View page(FragmentActivity a, int i) {
		return fragment(a, i).getView();
	}

	/** Drops a page's view and makes it again, as a pager does for a page it pages away from and back to. */
	static void again(Fragment f) {
		FragmentManager fm = f.getFragmentManager();
		// Each transaction runs before the next begins, so the view is destroyed before attach
		// makes it again.
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		AppHost.idle();
	}

	/**
	 * Runs the step, which leaves a screen, while the server holds its replies, as a slow network
	 * would; then lets the replies come to the fragments left behind.
	 */
	void leavingWhileLoading(Step step) throws Exception {
		// While STATE is held the server cannot answer, so the requests the step starts are still
		// open when the screen is left. The step itself must not wait for a reply, or it never
		// returns.
		synchronized (STATE) {
			step.run();
		}
		settle();
	}

	/** Takes a fragment off its screen, as leaving the screen does. */
	static void leave(Fragment f) {
		FragmentManager fm = f.getFragmentManager();
		// Unlike detach, remove takes the fragment off for good.
		fm.beginTransaction().remove(f).commit();
		fm.executePendingTransactions();
	}

	/** Taps tab i of a pager screen's action bar. */
	static void tab(FragmentActivity a, int i) {
		// The action bar's tabs carry their index as a String tag.
		click(a.findViewById(R.id.actionbar).findViewWithTag(String.valueOf(i)));
	}

	/** Taps column i of a column strip (its R.id.mRadioGroup_content) and lets the pager settle. */
	static void tapColumn(View strip, int i) {
		((ViewGroup) strip.findViewById(R.id.mRadioGroup_content)).getChildAt(i).performClick();
		// Long enough for the pager's scroll to end.
		AppHost.advance(1000);
	}

	static String toast() {
		// The latest toast of the test so far, which may come from an earlier step.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks a view, which must handle the click, and runs what the click posted. */
	static void click(View v) {
		// performClick is false when the view has no click listener.
		assertTrue(v.performClick());
		AppHost.idle();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first TextView under v reading exactly text, or null. */
	static TextView withText(View v, String text) {
		// Depth first, the view before its children; the match is exact.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = withText(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The list of a pull-to-refresh list (R.id.xlist) under root. */
	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.xlist)).getRefreshableView();
	}

	/** The adapter of a list's rows, without its header and footer rows. */
	static Adapter adapter(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// A list with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping makes row 0 the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The number of a list's rows, without its header and footer rows. */
	static int rows(AdapterView<?> list) {
		Adapter a = adapter(list);
		// No adapter yet counts as no rows, so polling before the first load does not throw.
		return a == null ? 0 : a.getCount();
	}

	/** Row i (from 0) of a list, as its adapter draws it. */
	static View row(AdapterView<?> list, int i) {
		// A fresh view on every call, not the one on screen; a change to one drawn row is not seen
		// in another.
		return adapter(list).getView(i, null, list);
	}

	/** The item shown in row i (from 0) of a list. */
	@SuppressWarnings("unchecked")
	static <T> T item(AdapterView<?> list, int i) {
		return (T) adapter(list).getItem(i);
	}

	/** Taps row i (from 0) of a list, whose header rows come first, and runs what the tap posted. */
	static void tapRow(AdapterView<?> list, int i) {
		// getAdapter here is the wrapped adapter, whose positions count the header rows. A
		// GridView has none.
		int p = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.performItemClick(row(list, i), p, list.getAdapter().getItemId(p));
		AppHost.idle();
	}

	/** The names of the apps a list shows. */
	static List<String> names(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++)
			out.add(((App_brean) item(list, i)).getAppname());
		return out;
	}

	/** The pull-to-refresh view around a list. */
	static PullToRefreshListView pullToRefresh(View list) {
		View v = list;
		// The list must sit inside a PullToRefreshListView.
		while (!(v instanceof PullToRefreshListView))
			v = (View) v.getParent();
		return (PullToRefreshListView) v;
	}

	/**
	 * A finger scrolling a pull-to-refresh list to its top (or end) and then pulling it down (or
	 * up) to its far edge, as a user asks for a refresh (or the next page).
	 */
	static void pull(ListView list, boolean down) {
		PullToRefreshListView pull = pullToRefresh(list);
		AppHost.advance(100); // the layout of rows just loaded
		// Each drag covers half the height: with h = 800, a pull down drags 200 to 600 and a pull
		// up 600 to 200.
		int h = pull.getHeight(), from = down ? h / 4 : h * 3 / 4;
		// At most 40 drags to reach the top or the last row.
		for (int i = 0; i < 40 && (down ? list.getFirstVisiblePosition() > 1
				: list.getLastVisiblePosition() < list.getCount() - 1); i++)
			drag(pull, from, h - from);
		// The last drag runs to the far edge, farther than half the height, to pass the pull's
		// threshold.
		drag(pull, from, down ? h - 1 : 0);
	}

	/** A finger moving from y0 to y1 on the view, in ten steps. */
	static void drag(View v, float y0, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
		// The finger lifts 20 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, y1, 0));
		AppHost.advance(50);
	}
}
