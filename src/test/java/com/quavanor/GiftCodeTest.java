/*
 * Exercises the gift packs on the app detail screen. pool rewrites a server gift's remaining codes
 * and end time in STATE, left reads how many codes remain, and pack opens the pack tab and finds a
 * pack's view by its shown name among the child fragments of GamePacksFrament. Calling pool before
 * a screen loads sets what the screen shows; calling it afterwards only changes what the server
 * answers. The tests check the counts, end times and contents shown, that a claim needs the game
 * installed, that a claim takes one code that can be copied, and how a second screen, an emptied
 * pool and a past end are answered.
 */
package com.quavanor;

import static com.quavanor.AppDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.fragment.GamePacksFrament;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** Gift packs of a game (GamePacksFrament, GamePacksInfoFrament). */
public class GiftCodeTest extends AppSteps {

	/** Gives the server's gift the codes left and the end (seconds, 0 = never). */
	static void pool(int giftid, long end, String... codes) {
		// The codes are copied into an ArrayList so the list can shrink as codes are claimed,
		// since Arrays.asList alone is fixed-size.
		synchronized (STATE) {
			State.Gift g = STATE.gifts.get(giftid);
			g.codes = new ArrayList<String>(Arrays.asList(codes));
			g.end_time = end;
		}
	}

	static int left(int giftid) {
		synchronized (STATE) {
			return STATE.gifts.get(giftid).codes.size();
		}
	}

	/** The 礼包 tab loaded; the view of the pack with that name. */
	static View pack(App_info_Activity detail, String name) {
		detailTab(detail, "礼包").performClick();
		// The tab content loads asynchronously, so game_ll may not exist yet, and the null check
		// has to come before isShown.
		AppHost.waitFor(() -> detail.findViewById(R.id.game_ll) != null && detail.findViewById(R.id.game_ll).isShown());
		for (Fragment f : detail.getSupportFragmentManager().getFragments())
			if (f instanceof GamePacksFrament)
				for (Fragment p : f.getChildFragmentManager().getFragments())
					if (name.equals(text(p.getView(), R.id.game_lbmctv)))
						return p.getView();
		// No child fragment of any GamePacksFrament showed this name.
		throw new AssertionError("no pack " + name);
	}

	@Test
	public void codeIsClaimedOnceTheGameIsInstalledAndCopied() {
		pool(1, 0, "FRUIT-T1", "FRUIT-T2", "FRUIT-T3");
		pool(2, 1924963200L, "FRUIT-F1");
		App_info_Activity detail = openFromHome("20001");
		View pack = pack(detail, "新手礼包");
		assertNotNull(detailTab(detail, "礼包一"));
		assertNotNull(detailTab(detail, "礼包二"));
		// 3 is the number of codes pool gave gift 1; the second number is not set by pool.
		assertEquals("剩余3/5", text(pack, R.id.game_sysltv));
		assertEquals("永久", text(pack, R.id.game_dqsjtv));
		assertEquals("金币x1000、体力x5", text(pack, R.id.game_lbnrtv));
		View festival = pack(detail, "节日礼包");
		assertEquals("剩余1/3", text(festival, R.id.game_sysltv));
		// The expected end is formatted with the default locale and time zone, from the seconds
		// given to pool times 1000.
		String end = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1924963200000L));
		assertEquals("到期时间：" + end, text(festival, R.id.game_dqsjtv));

		// not installed yet
		assertEquals("安装后领取", text(pack, R.id.game_lqbt));
		// Before the game is installed, a claim only raises a toast and leaves all 3 codes.
		pack.findViewById(R.id.game_lqbt).performClick();
		assertEquals("请先下载安装~！", toast());
		assertEquals(3, left(1));

		// Once the package is installed, the claim hands out the first code in the pool, and the
		// count goes from 3/5 to 2/5.
		install("com.example.fruitmatch", 0);
		pack.findViewById(R.id.game_lqbt).performClick();
		AppHost.waitFor(() -> pack.findViewById(R.id.game_chuanmall).isShown());
		assertEquals("领取成功", toast());
		assertEquals("FRUIT-T1", text(pack, R.id.game_chuanmatv));
		assertEquals("剩余2/5", text(pack, R.id.game_sysltv));
		assertFalse(pack.findViewById(R.id.game_lqbt).isShown());
		assertEquals(2, left(1));

		pack.findViewById(R.id.game_fuzhibt).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FRUIT-T1", clipboard.getText().toString());
		assertEquals("复制成功~！", toast());

		// the same device later sees the same code
		App_info_Activity again = AppHost.start(detail.getIntent());
		View seen = pack(again, "新手礼包");
		assertEquals("FRUIT-T1", text(seen, R.id.game_chuanmatv));
		assertFalse(seen.findViewById(R.id.game_lqbt).isShown());
		assertEquals(2, left(1));
	}

	@Test
	public void aStaleScreenGetsTheServersRefusalAndEmptyOrEndedPacksOfferNoClaim() throws Exception {
		pool(3, 0, "RUN-T1", "RUN-T2");
		install("com.example.cityrun", 0);
		App_info_Activity first = openFromHome("20004");
		App_info_Activity second = AppHost.start(first.getIntent());
		// Two screens for the same game both load while codes remain, so both offer the claim.
		View a = pack(first, "周年礼包"), b = pack(second, "周年礼包");
		assertEquals("领取礼包", text(b, R.id.game_lqbt));
		a.findViewById(R.id.game_lqbt).performClick();
		AppHost.waitFor(() -> a.findViewById(R.id.game_chuanmall).isShown());
		// the second screen still offers the claim: the server refuses it (105)
		b.findViewById(R.id.game_lqbt).performClick();
		AppHost.waitFor(() -> !b.findViewById(R.id.game_lqbt).isShown());
		assertEquals("您已领取过该礼包", toast());
		assertFalse(b.findViewById(R.id.game_chuanmall).isShown());
		// Only the first claim took a code, so 2 became 1.
		assertEquals(1, left(3));
		try {
			// none left once shown: another device took the last (106)
			newDevice();
			// A new device with one code loaded into the pool sees the claim offered; the pool is
			// then emptied before the tap, so the server answers that none are left.
			pool(3, 0, "RUN-T3");
			View c = pack(AppHost.start(first.getIntent()), "周年礼包");
			pool(3, 0);
			c.findViewById(R.id.game_lqbt).performClick();
			AppHost.waitFor(() -> !c.findViewById(R.id.game_lqbt).isShown());
			assertEquals("礼包已领完", toast());
			// a pack past its end
			pool(3, System.currentTimeMillis() / 1000 - 60, "RUN-T4");
			View d = pack(AppHost.start(first.getIntent()), "周年礼包");
			assertEquals("到期时间：已过期", text(d, R.id.game_dqsjtv));
			assertFalse(d.findViewById(R.id.game_lqbt).isShown());
			assertEquals("剩余1/2", text(d, R.id.game_sysltv));
		} finally {
			// Puts gift 3 back to two codes so later tests start from that pool.
			pool(3, 0, "RUN-A1B2C3", "RUN-D4E5F6");
		}
	}
}
