package com.quavanor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.App;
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
import com.quavanor.bean.User_Bean;
import com.quavanor.host.AppHost;
import com.quavanor.host.AppRunner;
import com.quavanor.host.AppTest;
import com.quavanor.stubserver.State;
import com.quavanor.util.JsonUtils;
import com.quavanor.view.AdsShowView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab, the apps and games tabs and a category. */
public class BrowseTest extends AppTest {

	@Test
	public void homeTab() throws Exception {
		State state = AppRunner.server.state();
		List<String> seeded;
		synchronized (state) {
			seeded = state.lists.get("rm");
			List<String> more = new ArrayList<String>(seeded);
			more.addAll(seeded);
			more.add(seeded.get(0));
			state.lists.put("rm", more); // 25 rows: two pages of 20
		}
		try {
			Tab1Activity tab1 = (Tab1Activity) tab(startMain(), 0);
			View bar = ((ViewGroup) tab1.findViewById(R.id.layout)).getChildAt(2);
			TextView title = (TextView) bar.findViewById(R.id.title_sousuo_tv);
			AppHost.waitFor(() -> "水果消消乐 新春礼包".equals(title.getText().toString()));

			// the banner's picture opens the paid game, with its gift tab
			ViewPager banner = ((AdsShowView) tab1.findViewById(R.id.adsshouview)).getViewPager();
			banner.findViewWithTag(0).performClick();
			Intent detail = started(App_info_Activity.class);
			assertEquals("20001", detail.getStringExtra("appid"));
			assertEquals("2", detail.getStringExtra("type"));
			assertEquals(2, detail.getIntExtra("genre", 0));
			App_info_Activity info = AppHost.start(detail);
			assertEquals(3, ((ViewPager) info.findViewById(R.id.vPager)).getAdapter().getCount());
			assertNotNull(withText(info.findViewById(R.id.actionbar), "礼包"));
			AppHost.advance(10000); // it moves on by itself
			assertEquals("轻听音乐 全新上线", title.getText().toString());

			// 最热门 pages on pull up, says there is no more, refreshes on pull down
			PullToRefreshListView hot = list(tab1, 0);
			AppHost.waitFor(() -> rows(hot) == 20);
			pull(hot, false);
			AppHost.waitFor(() -> rows(hot) == 25);
			pull(hot, false);
			AppHost.idle();
			assertFalse(hot.isRefreshing());
			assertEquals(25, rows(hot));
			synchronized (state) {
				state.lists.put("rm", seeded);
			}
			pull(hot, true);
			AppHost.waitFor(() -> rows(hot) == 12);
			assertEquals(Arrays.asList("清理大师", "水果消消乐"), names(hot).subList(0, 2));
			assertNotNull(withText(hot, "水果消消乐"));
			hot.getRefreshableView().performItemClick(null, 3, 3);
			Intent row = started(App_info_Activity.class);
			assertEquals("10005", row.getStringExtra("appid"));
			assertEquals("1", row.getStringExtra("type"));

			// the other three lists, from the column strip
			String[][] lists = { { "城市酷跑", "轻听音乐", "水果消消乐", "随手记事本", "丛林探险" },
					{ "星际射击", "城市酷跑", "经典象棋", "清理大师" }, { "水果消消乐", "宝石方块", "轻听音乐", "随手记事本" } };
			for (int page = 1; page <= 3; page++) {
				clickTab(tab1.findViewById(R.id.mColumnHorizontalScrollView), page);
				PullToRefreshListView l = list(tab1, page);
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
			float height = pager.getTranslationY();
			assertTrue(height > 0);
			drag(tab1.findViewById(R.id.layout), 150, 20);
			AppHost.advance(500);
			assertEquals(-height, header.getTranslationY(), 0.5f);
			assertEquals(0, pager.getTranslationY(), 0.5f);

			// title buttons: search, downloads, scanner, profile behind the login gate
			bar.findViewById(R.id.title_sousuo).performClick();
			assertEquals("1", started(SearchActivity.class).getStringExtra("type"));
			bar.findViewById(R.id.title_rightf).performClick();
			started(Download_Activity.class);
			bar.findViewById(R.id.title_sousuo_saoma).performClick();
			started(CaptureActivity.class);
			bar.findViewById(R.id.title_log).performClick();
			started(UserlogoutActivity.class);
			signIn();
			bar.findViewById(R.id.title_log).performClick();
			started(ModifyingDataActivity.class);
		} finally {
			synchronized (state) {
				state.lists.put("rm", seeded);
			}
		}
	}

	@Test
	public void appsAndGamesTabsAndACategory() {
		MainActivity main = startMain();
		String[][][] pages = {
				{ { "清理大师", "轻听音乐", "影视播放器", "手电筒" }, { "实用工具", "影音娱乐" },
						{ "轻听音乐", "清理大师", "影视播放器", "手电筒", "随手记事本", "应用制作工具" } },
				{ { "水果消消乐", "城市酷跑", "宝石方块", "星际射击" }, { "休闲益智", "动作冒险" },
						{ "水果消消乐", "城市酷跑", "星际射击", "经典象棋", "宝石方块", "丛林探险" } } };
		Activity tab = null;
		for (int t = 0; t < 2; t++) {
			tab = tab(main, t == 0 ? 1 : 3);
			for (int page = 0; page < 3; page++) {
				clickTab(tab.findViewById(R.id.title_columnHorizontalScrollView), page);
				PullToRefreshListView l = list(tab, page);
				AppHost.waitFor(() -> rows(l) > 0);
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < rows(l); i++) {
					Object o = adapter(l).getItem(i);
					names.add(o instanceof App_brean ? ((App_brean) o).getAppname()
							: ((Classification_Bean.Classification_Data) o).getCatenames());
				}
				assertEquals(Arrays.asList(pages[t][page]), names);
			}
		}
		// the games' ranking has one page: a pull up asks for no more
		PullToRefreshListView ranking = list(tab, 2);
		pull(ranking, false);
		AppHost.idle();
		assertFalse(ranking.isRefreshing());
		assertEquals(6, rows(ranking));
		ranking.getRefreshableView().performItemClick(null, 2, 2);
		Intent detail = started(App_info_Activity.class);
		assertEquals("20004", detail.getStringExtra("appid"));
		assertEquals("2", detail.getStringExtra("type"));
		assertEquals(2, detail.getIntExtra("genre", 0));

		// a sub-category opens its category with a page per sub-category, on the one tapped
		clickTab(tab.findViewById(R.id.title_columnHorizontalScrollView), 1);
		withText(list(tab, 1), "跑酷").performClick();
		Intent open = started(ClassificationListActivity.class);
		assertEquals("221", open.getStringExtra("id"));
		ClassificationListActivity category = AppHost.start(open);
		assertEquals("动作冒险", ((TextView) category.findViewById(R.id.title_text)).getText().toString());
		ViewPager pager = (ViewPager) category.findViewById(R.id.vPager);
		assertEquals(1, pager.getCurrentItem());
		String[][] subs = { { "城市酷跑", "星际射击", "丛林探险" }, { "城市酷跑", "丛林探险" }, { "星际射击" } };
		for (int page : new int[] { 1, 0, 2 }) {
			clickTab(category.findViewById(R.id.mColumnHorizontalScrollView), page);
			PullToRefreshListView l = list(category, page);
			AppHost.waitFor(() -> rows(l) > 0);
			assertEquals(Arrays.asList(subs[page]), names(l));
		}
		assertNotNull(withText(category.findViewById(R.id.mColumnHorizontalScrollView), "全部"));
		list(category, 1).getRefreshableView().performItemClick(null, 2, 2);
		assertEquals("20006", started(App_info_Activity.class).getStringExtra("appid"));
	}

	static void signIn() {
		String json = "{\"status\":\"200\",\"info\":\"ok\",\"data\":{\"u_id\":\"7\",\"nickname\":\"小明\"}}";
		App.setUserinfo_Bean(JsonUtils.getObject(json, User_Bean.class), json);
	}

	static MainActivity startMain() {
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Taps MainActivity's tab and returns the tab's activity. */
	static Activity tab(MainActivity main, int index) {
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		AppHost.idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The next activity the app started, which must be of this class. */
	static Intent started(Class<?> cls) {
		Intent next = AppHost.nextStarted();
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	static MyViewPagerAdapter fragments(Activity a) {
		return (MyViewPagerAdapter) ((ViewPager) a.findViewById(R.id.vPager)).getAdapter();
	}

	static PullToRefreshListView list(Activity a, int page) {
		return (PullToRefreshListView) fragments(a).getItem(page).getView().findViewById(R.id.xlist);
	}

	static ListAdapter adapter(PullToRefreshListView l) {
		return ((HeaderViewListAdapter) l.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static int rows(PullToRefreshListView l) {
		return adapter(l).getCount();
	}

	static List<String> names(PullToRefreshListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(l); i++)
			out.add(((App_brean) adapter(l).getItem(i)).getAppname());
		return out;
	}

	static void clickTab(View strip, int i) {
		((ViewGroup) strip.findViewById(R.id.mRadioGroup_content)).getChildAt(i).performClick();
		AppHost.advance(1000);
	}

	static TextView withText(View v, String text) {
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

	/** A finger scrolling the list to its top (or end) and then pulling it down (or up). */
	static void pull(PullToRefreshListView l, boolean down) {
		ListView lv = l.getRefreshableView();
		int h = l.getHeight(), from = down ? h / 4 : h * 3 / 4;
		for (int i = 0; i < 40 && (down ? lv.getFirstVisiblePosition() > 1
				: lv.getLastVisiblePosition() < lv.getCount() - 1); i++)
			drag(l, from, h - from);
		drag(l, from, h - from);
	}

	/** A finger moving from y0 to y1 on the view, in ten steps. */
	static void drag(View v, float y0, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, y1, 0));
		AppHost.advance(50);
	}
}
