/*
 * Fills in and submits the exchange form of ExchangeActivity through its views, and checks the
 * result against the server. balance reads usable_money from the server, exchanges counts the
 * user's stored requests in STATE, and exchange taps the submit button and returns the toast it
 * ends in. Each validation message is checked in the order the form reports it, while STATE shows
 * whether a request was stored. The records tab is checked for its rows, for keeping them after a
 * failed refresh, and for a reload still pending when the screen is destroyed.
 */
package com.quavanor;

import static org.junit.Assert.*;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quavanor.assistant.App;
import com.quavanor.assistant.ExchangeActivity;
import com.quavanor.assistant.R;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.UrlUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Exchanging wages for Alipay cash or phone credit, and the exchange records. */
public class ExchangeTest extends AppSteps {

	/**
	 * usable_money comes as a string and is parsed as a whole number; the screen shows it with two
	 * zero decimals.
	 */
	private static int balance(String uid) throws Exception {
		return Integer.parseInt(call(null, UrlUtils.getNew_prize(uid, App.sign)).getJSONObject("data").getString("usable_money"));
	}

	private static long exchanges(String uid) {
		// Read under the STATE lock, as everywhere the tests touch the server's state.
		synchronized (STATE) {
			return STATE.exchanges.stream().filter(e -> e.u_id.equals(uid)).count();
		}
	}

	private static void type(View form, int id, String s) {
		((EditText) form.findViewById(id)).setText(s);
	}

	/** Taps 立即兑换 and waits for the toast it ends in. */
	private static String exchange(View form) {
		// The toast seen before the tap lets the wait below recognise a new one, even when its
		// text matches the last one.
		Toast before = ShadowToast.getLatestToast();
		click(form.findViewById(R.id.ex_bt));
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != before);
		return toast();
	}

	@Test
	public void presetAmountToAlipayFromTheGridIsKeptAndListed() throws Exception {
		signInAs("10001");
		int money = balance("10001");
		ExchangeActivity a = fromTheDeveloperGrid(5, ExchangeActivity.class);
		View form = page(a, 0);
		AppHost.waitFor(() -> form.findViewById(R.id.exchange_sv).getVisibility() == View.VISIBLE);
		// The preset amounts are 30, 50 and 100, and both the first amount and the first channel
		// start out selected.
		assertEquals(String.format("可兑换金额：%d.00元", money), text(form, R.id.starttop_tv));
		assertEquals("30元", text(form, R.id.ex_sanshi));
		assertEquals("50元", text(form, R.id.ex_wushi));
		assertEquals("100元", text(form, R.id.ex_yibai));
		assertTrue(form.findViewById(R.id.ex_sanshi).isSelected());
		assertTrue(form.findViewById(R.id.ex_zhifubao).isSelected());

		assertEquals("请输入账号", exchange(form));
		type(form, R.id.ex_et1, "yu@example.com");
		assertEquals("请输入姓名", exchange(form));
		// One request is already stored for 10001, so the failed attempts must leave the count at
		// 1; the records check below finds that earlier request as another row.
		assertEquals(1, exchanges("10001"));
		type(form, R.id.ex_et2, "王小鱼");
		assertEquals("兑换申请已提交", exchange(form));
		synchronized (STATE) {
			// The accepted request is at index 0 of STATE.exchanges, with type "1" for this
			// channel; the phone-credit test below expects "2".
			State.Exchange e = STATE.exchanges.get(0);
			assertEquals("10001", e.u_id);
			assertEquals("1", e.type);
			assertEquals(30, e.money);
			assertEquals("yu@example.com", e.account);
			assertEquals("王小鱼", e.truename);
		}
		// The balance drops by the 30 requested, both on the server and in the amount shown.
		assertEquals(money - 30, balance("10001"));
		assertEquals(String.format("可兑换金额：%d.00元", money - 30), text(form, R.id.starttop_tv));

		tab(a, 1);
		View records = page(a, 1);
		ListView lv = list(records);
		AppHost.waitFor(() -> rows(lv) >= 3);
		assertEquals("内容", text(records, R.id.statistics_listtv2));
		// Row 0 is the request just made and still pending; the loop over the other rows looks for
		// the earlier one with the same text.
		assertEquals("30元支付宝兑换", text(row(lv, 0), R.id.statistics_listtv2));
		assertEquals("审核中", text(row(lv, 0), R.id.statistics_listtv3));
		boolean seed = false;
		for (int i = 1; i < rows(lv); i++)
			seed |= text(row(lv, i), R.id.statistics_listtv2).equals("30元支付宝兑换");
		assertTrue(seed);
	}

	@Test
	public void recordsStillPullAfterAFailedRefreshAndLetALateAnswerBe() throws Exception {
		signInAs("10001");
		ExchangeActivity a = AppHost.start(new Intent(App.context, ExchangeActivity.class));
		tab(a, 1);
		ListView lv = list(page(a, 1));
		AppHost.waitFor(() -> rows(lv) > 0);
		int n = rows(lv);
		failing("user/prize_record", () -> {
			// The refresh fails on the server, so the 10 or however many rows were shown must
			// stay, and pull-to-refresh must remain enabled.
			pull(lv, true);
			AppHost.waitFor(() -> "网络不给力，请稍后再试".equals(toast()));
		});
		assertEquals(n, rows(lv));
		assertTrue(pullToRefresh(lv).isPullToRefreshEnabled());

		// Without records the reload is offered; the screen is left before its answer comes.
		newUser(0);
		// A new user with no records makes the records page offer chongxinjiazai.
		ExchangeActivity b = AppHost.start(new Intent(App.context, ExchangeActivity.class));
		tab(b, 1);
		View reload = page(b, 1).findViewById(R.id.chongxinjiazai);
		AppHost.waitFor(reload::isShown);
		assertTrue(reload.performClick()); // answered only once the screen is left
		// The screen is destroyed while the reload's answer is pending, and settle() then lets
		// that answer arrive after the destroy.
		new Instrumentation().callActivityOnDestroy(b);
		settle();
	}

	@Test
	public void ownAmountToPhoneCreditIsCheckedByTheAppAndTheServer() throws Exception {
		String uid = newUser(0);
		synchronized (STATE) {
			// Sets the server-side amount to 45, which the screen must show before the form is
			// used.
			STATE.users.get(uid).openMoney = 45;
		}
		ExchangeActivity a = AppHost.start(new Intent(App.context, ExchangeActivity.class));
		View form = page(a, 0);
		AppHost.waitFor(() -> text(form, R.id.starttop_tv).equals("可兑换金额：45.00元"));
		click(form.findViewById(R.id.ex_yidong));
		assertTrue(form.findViewById(R.id.ex_yidong).isSelected());
		click(form.findViewById(R.id.ex_qita));
		assertTrue(form.findViewById(R.id.ex_qita).isSelected());
		// Choosing ex_qita clears the preset 30 selection, so with no amount typed the form asks
		// for one.
		assertFalse(form.findViewById(R.id.ex_sanshi).isSelected());
		assertEquals("请选择兑换金额", exchange(form));
		type(form, R.id.ex_qita, "35");
		// 35 is at least 30 but is not a multiple of 10, so it is refused.
		assertEquals("输入的金额不能少于30元，且须为10的倍数", exchange(form));
		type(form, R.id.ex_qita, "50");
		assertEquals("请输入号码", exchange(form));
		type(form, R.id.ex_et1, "13800138000");
		assertEquals("请确认号码", exchange(form));
		type(form, R.id.ex_et2, "13800138001");
		assertEquals("两次输入不一致", exchange(form));
		type(form, R.id.ex_et2, "13800138000");
		// 50 passes the amount rule but is more than the 45 available, so no request is stored and
		// the amount shown stays 45.
		assertEquals("可兑换金额不足", exchange(form));
		assertEquals(0, exchanges(uid));
		assertEquals("可兑换金额：45.00元", text(form, R.id.starttop_tv));

		// 40 fits into 45, so it is accepted, leaving 45 - 40 = 5 on screen.
		type(form, R.id.ex_qita, "40");
		assertEquals("兑换申请已提交", exchange(form));
		synchronized (STATE) {
			State.Exchange e = STATE.exchanges.get(0);
			assertEquals(uid, e.u_id);
			assertEquals("2", e.type);
			assertEquals(40, e.money);
			assertEquals("13800138000", e.account);
		}
		assertEquals("可兑换金额：5.00元", text(form, R.id.starttop_tv));
	}
}
