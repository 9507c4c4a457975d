package com.quavanor;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.User_Bean;
import com.quavanor.host.AppHost;
import com.quavanor.host.AppRunner;
import com.quavanor.host.AppTest;
import com.quavanor.stubserver.State;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Steps the tests of the user's jobs share: signing in as a server user, replies, views, toasts. */
abstract class Signed extends AppTest {

	static State state() {
		return AppRunner.server.state();
	}

	/** The JSON reply of a GET, or of a POST when params are given. */
	static JSONObject call(RequestParams post, String url) throws Exception {
		String[] out = new String[1];
		RequestCallBack<String> cb = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> r) {
				out[0] = r.result;
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				out[0] = "{\"failed\":\"" + msg + "\"}";
			}
		};
		if (post == null)
			HttpManager.get(null, url, cb);
		else
			HttpManager.post(post, url, cb);
		AppHost.waitFor(() -> out[0] != null);
		return new JSONObject(out[0]);
	}

	/** Signs in as server user uid: its userinfo reply saved as WXEntryActivity saves a login. */
	static void signIn(String uid) throws Exception {
		String json = call(null, UrlUtils.getUserinfo(uid, App.sign)).toString();
		App.setUserinfo_Bean(JsonUtils.getObject(json, User_Bean.class), json);
		assertEquals(uid, App.getUserinfo_Bean().getU_id());
	}

	/** Signs in as a new WeChat user of this device, given the tickets; its u_id. */
	static String newUser(int tickets) throws Exception {
		RequestParams p = new RequestParams();
		p.addBodyParameter("oauth_token", "union" + System.nanoTime());
		p.addBodyParameter("nickname", "新人");
		p.addBodyParameter("phone_code", ToolUtils.getImis(App.context));
		String uid = call(p, UrlUtils.getWxLogin()).getJSONObject("data").getString("u_id");
		synchronized (state()) {
			state().users.get(uid).openTickets = tickets;
		}
		signIn(uid);
		return uid;
	}

	static int tickets(String uid) throws Exception {
		return call(null, UrlUtils.getSurplus_ticket(uid, App.sign)).getJSONObject("data").getInt("ticket");
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void click(View v) {
		assertTrue(v.performClick());
		AppHost.idle();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The view of page i of a screen's pager (R.id.vPager). */
	static View page(FragmentActivity a, int i) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + i);
		return f.getView();
	}

	/** Taps tab i of a pager screen's action bar. */
	static void tab(FragmentActivity a, int i) {
		click(a.findViewById(R.id.actionbar).findViewWithTag(String.valueOf(i)));
	}

	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.xlist)).getRefreshableView();
	}

	static Adapter rows(ListView lv) {
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of the list (a view bound as the list binds it). */
	static View row(ListView lv, int i) {
		return rows(lv).getView(i, null, lv);
	}

	/** Taps row i of a pull-to-refresh list (the list's header comes first). */
	static void tapRow(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), i);
		AppHost.idle();
	}
}
