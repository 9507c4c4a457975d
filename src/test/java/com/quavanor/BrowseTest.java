/*
 * Drives the browsing screens against the stub server: it starts MainActivity, switches tabs and
 * pager columns, waits for each list to fill, then checks the names, the intents started and the
 * paging behaviour. All server data comes from the shared STATE, and the one test that changes a
 * list puts the seeded list back in a finally block so later tests see it unchanged. Two tests
 * take a list's endpoint away, start a load, destroy or remove the screen while it is pending,
 * then call settle so the late failure reaches a screen that is gone; they pass if nothing throws.
 */
package com.quavanor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.CaptureActivity;
import com.quavanor.assistant.ClassificationListActivity;
import com.quavanor.assistant.Download_Activity;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.ModifyingDataActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.SearchActivity;
import com.quavanor.assistant.Tab1Activity;
import com.quavanor.assistant.UserlogoutActivity;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Classification_Bean;
import com.quavanor.host.AppHost;
import com.quavanor.view.AdsShowView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab, the apps and games tabs and a category. */
public class BrowseTest extends AppSteps {

	@Test
	public void homeTab() throws Exception {
		// Declared outside the try so the finally block can restore the original list.
		List<String> seeded;
		synchronized (STATE) {
			seeded = STATE.lists.get("rm");
			List<String> more = new ArrayList<String>(seeded);
			more.addAll(seeded);
			more.add(seeded.get(0));
			// With the 12 seeded rows that the pull-down below expects, 12 + 12 + 1 = 25, so a
			// first page of 20 and a second page of 5.
			STATE.lists.put("rm", more); // 25 rows: two pages of 20
		}
		try {
			Tab1Activity tab1 = tab(startMain(), 0);
			View bar = ((ViewGroup) tab1.findViewById(R.id.layout)).getChildAt(2);
			TextView title = (TextView) bar.findViewById(R.id.title_sousuo_tv);
			// The title text follows the banner, so waiting for the first caption means the
			// banner's data has arrived before its page is tapped.
			AppHost.waitFor(() -> "水果消消乐 新春礼包".equals(title.getText().toString()));

			// the banner's picture opens the paid game, with its gift tab
			ViewPager banner = ((AdsShowView) tab1.findViewById(R.id.adsshouview)).getViewPager();
			// The banner's pages are tagged by position; tag 0 is the first picture.
			banner.findViewWithTag(0).performClick();
			// started only returns the recorded intent; start is what then launches it.
			Intent detail = AppHost.started(App_info_Activity.class);
			assertEquals("20001", detail.getStringExtra("appid"));
			assertEquals("2", detail.getStringExtra("type"));
			assertEquals(2, detail.getIntExtra("genre", 0));
			App_info_Activity info = AppHost.start(detail);
			assertEquals(3, ((ViewPager) info.findViewById(R.id.vPager)).getAdapter().getCount());
			assertNotNull(withText(info.findViewById(R.id.actionbar), "礼包"));
			// Moving the clock ten seconds lets the banner's own timer turn the page, and the
			// title follows.
			AppHost.advance(10000); // it moves on by itself
			assertEquals("轻听音乐 全新上线", title.getText().toString());

			// 最热门 pages on pull up, says there is no more, refreshes on pull down
			ListView hot = list(page(tab1, 0));
			// First load gives 20 rows; a pull up brings the remaining 5; a second pull up must
			// stop refreshing and leave the count at 25.
			AppHost.waitFor(() -> rows(hot) == 20);
			pull(hot, false);
			AppHost.waitFor(() -> rows(hot) == 25);
			pull(hot, false);
			AppHost.idle();
			assertFalse(pullToRefresh(hot).isRefreshing());
			assertEquals(25, rows(hot));
			// Restoring the seeded list before the pull down shows that a refresh replaces the
			// rows rather than appending: 25 becomes 12.
			synchronized (STATE) {
				STATE.lists.put("rm", seeded);
			}
			pull(hot, true);
			AppHost.waitFor(() -> rows(hot) == 12);
			assertEquals(Arrays.asList("清理大师", "水果消消乐"), names(hot).subList(0, 2));
			assertNotNull(withText(hot, "水果消消乐"));
			// Row 2 counted from 0; tapRow adds the header rows to get the list position.
			tapRow(hot, 2);
			Intent row = AppHost.started(App_info_Activity.class);
			assertEquals("10005", row.getStringExtra("appid"));
			assertEquals("1", row.getStringExtra("type"));

			// the other three lists, from the column strip
			String[][] lists = { { "城市酷跑", "轻听音乐", "水果消消乐", "随手记事本", "丛林探险" },
					{ "星际射击", "城市酷跑", "经典象棋", "清理大师" }, { "水果消消乐", "宝石方块", "轻听音乐", "随手记事本" } };
			// Column strip positions 1 to 3 match lists[0] to lists[2].
			for (int page = 1; page <= 3; page++) {
				tapColumn(tab1.findViewById(R.id.mColumnHorizontalScrollView), page);
				ListView l = list(page(tab1, page));
				AppHost.waitFor(() -> rows(l) > 0);
				assertEquals(Arrays.asList(lists[page - 1]), names(l));
			}

			// the four pages report to the activity; a drag up folds the header
			Field f = Tab1Activity.class.getDeclaredField("mScrollableListenerArrays");
			f.setAccessible(true);
			SparseArrayCompat<?> listeners = (SparseArrayCompat<?>) f.get(tab1);
			assertEquals(4, listeners.size());
			for (int i = 0; i < 4; i++)
				assertSame(fragments(tab1).getItem(i), listeners.get(i));
			View header = tab1.findViewById(R.id.header), pager = tab1.findViewById(R.id.vPager);
			AppHost.advance(1000);
			// After layout the pager sits below the header, so its translation equals the header's
			// height; a drag from 150 to 20 must move the header up by that height and bring the
			// pager to 0, within half a pixel.
			float height = pager.getTranslationY();
			assertTrue(height > 0);
			drag(tab1.findViewById(R.id.layout), 150, 20);
			AppHost.advance(500);
			assertEquals(-height, header.getTranslationY(), 0.5f);
			assertEquals(0, pager.getTranslationY(), 0.5f);

			// title buttons: search, downloads, scanner, profile behind the login gate
			bar.findViewById(R.id.title_sousuo).performClick();
			assertEquals("1", AppHost.started(SearchActivity.class).getStringExtra("type"));
			bar.findViewById(R.id.title_rightf).performClick();
			AppHost.started(Download_Activity.class);
			bar.findViewById(R.id.title_sousuo_saoma).performClick();
			AppHost.started(CaptureActivity.class);
			bar.findViewById(R.id.title_log).performClick();
			AppHost.started(UserlogoutActivity.class);
			// Once signed in, the same button opens the profile editor instead of the login
			// screen.
			signIn("小明");
			bar.findViewById(R.id.title_log).performClick();
			AppHost.started(ModifyingDataActivity.class);
		} finally {
			synchronized (STATE) {
				STATE.lists.put("rm", seeded);
			}
		}
	}

	@Test
	public void aHomeListLeftWhileItReloadsLetsItsFailureBe() throws Exception {
		// With the endpoint gone the page shows its reload button; the click sends another
		// request, then the activity is destroyed and settle delivers the failure to it.
		failing("market/advert", () -> {
			Tab1Activity tab1 = tab(startMain(), 0);
			View reload = page(tab1, 0).findViewById(R.id.chongxinjiazai);
			AppHost.waitFor(reload::isShown);
			assertTrue(reload.performClick()); // answered only once the screen is left
			new Instrumentation().callActivityOnDestroy(tab1);
			settle();
		});
	}

	@Test
	public void appsAndGamesTabsAndACategory() {
		MainActivity main = startMain();
		// pages[0] is the apps tab, pages[1] the games tab; the middle column holds categories, so
		// its items are read with getCatenames instead of getAppname.
		String[][][] pages = {
				{ { "清理大师", "轻听音乐", "影视播放器", "手电筒" }, { "实用工具", "影音娱乐" },
						{ "轻听音乐", "清理大师", "影视播放器", "手电筒", "随手记事本", "应用制作工具" } },
				{ { "水果消消乐", "城市酷跑", "宝石方块", "星际射击" }, { "休闲益智", "动作冒险" },
						{ "水果消消乐", "城市酷跑", "星际射击", "经典象棋", "宝石方块", "丛林探险" } } };
		// Kept after the loop so the code below works on the games tab.
		FragmentActivity tab = null;
		for (int t = 0; t < 2; t++) {
			// Index 2 is the centre button, so the apps and games tabs are 1 and 3.
			tab = tab(main, t == 0 ? 1 : 3);
			for (int page = 0; page < 3; page++) {
				tapColumn(tab.findViewById(R.id.title_columnHorizontalScrollView), page);
				ListView l = list(page(tab, page));
				AppHost.waitFor(() -> rows(l) > 0);
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < rows(l); i++) {
					Object o = item(l, i);
					names.add(o instanceof App_brean ? ((App_brean) o).getAppname()
							: ((Classification_Bean.Classification_Data) o).getCatenames());
				}
				assertEquals(Arrays.asList(pages[t][page]), names);
			}
		}
		// the games' ranking has one page: a pull up asks for no more
		ListView ranking = list(page(tab, 2));
		// The ranking shows 6 rows, fewer than a page, so the pull up must end without loading and
		// leave 6 rows.
		pull(ranking, false);
		AppHost.idle();
		assertFalse(pullToRefresh(ranking).isRefreshing());
		assertEquals(6, rows(ranking));
		tapRow(ranking, 1);
		Intent detail = AppHost.started(App_info_Activity.class);
		assertEquals("20004", detail.getStringExtra("appid"));
		assertEquals("2", detail.getStringExtra("type"));
		assertEquals(2, detail.getIntExtra("genre", 0));

		// a sub-category opens its category with a page per sub-category, on the one tapped
		tapColumn(tab.findViewById(R.id.title_columnHorizontalScrollView), 1);
		// A sub-category's text in the categories column opens ClassificationListActivity with the
		// category's id.
		withText(list(page(tab, 1)), "跑酷").performClick();
		Intent open = AppHost.started(ClassificationListActivity.class);
		assertEquals("221", open.getStringExtra("id"));
		ClassificationListActivity category = AppHost.start(open);
		assertEquals("动作冒险", text(category, R.id.title_text));
		ViewPager pager = (ViewPager) category.findViewById(R.id.vPager);
		// The pager starts on page 1, the sub-category that was tapped.
		assertEquals(1, pager.getCurrentItem());
		String[][] subs = { { "城市酷跑", "星际射击", "丛林探险" }, { "城市酷跑", "丛林探险" }, { "星际射击" } };
		// The starting page is visited first; subs is indexed by page position, not by visiting
		// order.
		for (int page : new int[] { 1, 0, 2 }) {
			tapColumn(category.findViewById(R.id.mColumnHorizontalScrollView), page);
			ListView l = list(page(category, page));
			AppHost.waitFor(() -> rows(l) > 0);
			assertEquals(Arrays.asList(subs[page]), names(l));
		}
		assertNotNull(withText(category.findViewById(R.id.mColumnHorizontalScrollView), "全部"));
		tapRow(list(page(category, 1)), 1);
		assertEquals("20006", AppHost.started(App_info_Activity.class).getStringExtra("appid"));
	}

	@Test
	public void pagesMadeAgainLoadAgainAndAListLeftWhileLoadingLetsItsFailureGo() throws Exception {
		MainActivity main = startMain();
		FragmentActivity tab = tab(main, 1);
		// again drops and rebuilds each page's view; the list is looked up again because the
		// rebuilt view has a new ListView, which must load its rows again.
		for (int page = 0; page < 2; page++) {
			tapColumn(tab.findViewById(R.id.title_columnHorizontalScrollView), page);
			ListView l = list(page(tab, page));
			AppHost.waitFor(() -> rows(l) > 0);
			again(fragment(tab, page));
			ListView made = list(page(tab, page));
			AppHost.waitFor(() -> rows(made) > 0);
		}
		// Page 2's request is made while STATE's lock is held and the fragment is removed before
		// the lock is released, so the failure arrives after the page has left.
		failing("market/advert", () -> leavingWhileLoading(() -> {
			tapColumn(tab.findViewById(R.id.title_columnHorizontalScrollView), 2);
			leave(fragment(tab, 2));
		}));
	}

	/**
	 * The pager's adapter; its getItem(i) is compared with the activity's listeners.
	 */
	static MyViewPagerAdapter fragments(Activity a) {
		return (MyViewPagerAdapter) ((ViewPager) a.findViewById(R.id.vPager)).getAdapter();
	}
}
