/*
 * Robolectric tests that open the app detail screen through the home list or a direct intent and
 * check its card, info page, comment page, review writing and download start against the shared
 * STATE data. Helpers walk the shown view tree to find tabs, lists and pages, and each step waits
 * on a visible condition with AppHost.waitFor before it asserts. The paging test adds its own
 * comments to STATE under its lock and removes them in finally, so other tests see the list
 * unchanged.
 */
package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.http.HttpHandler;
import com.quavanor.assistant.App;
import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.FeedbackActivity;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.fragment.App_info_Fragment;
import com.quavanor.assistant.fragment.CommentListFragment;
import com.quavanor.bean.App_brean;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadService;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** App detail (App_info_Activity) and its reviews (CommentListFragment, FeedbackActivity type 3). */
public class AppDetailTest extends AppSteps {

	/** The first shown view under root that passes the test, or null. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Predicate<View> test) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden pages and hidden
		// reload views never match.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// The root is tested before its children, so the search is depth-first pre-order and a
		// matching parent wins over any matching child.
		if (test.test(root))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = find(((ViewGroup) root).getChildAt(i), test);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The detail screen's tab of that title (tabs carry their index as a tag), or null. */
	static TextView detailTab(Activity detail, String title) {
		// A tab is a TextView that carries any tag and has exactly that title; null when no such
		// tab is shown, which tests use to assert a tab is absent.
		return find(root(detail), v -> v.getTag() != null && v instanceof TextView
				&& title.equals(((TextView) v).getText().toString()));
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * MainActivity's first tab with its 最热门 list loaded; a tap on the row of appid opens the
	 * detail screen.
	 */
	static App_info_Activity openFromHome(String appid) {
		MainActivity main = startMain();
		Activity tab1 = main.getCurrentActivity();
		// The list loads asynchronously, so the wait lasts until the tab's first ListView has more
		// than three rows.
		AppHost.waitFor(() -> {
			ListView l = find(root(tab1), v -> v instanceof ListView);
			return l != null && l.getAdapter().getCount() > 3;
		});
		ListView list = find(root(tab1), v -> v instanceof ListView);
		for (int i = 0; i < rows(list); i++) {
			Object row = item(list, i);
			// Rows whose item is not an App_brean are passed over; only a matching appid is
			// tapped.
			if (row instanceof App_brean && appid.equals(((App_brean) row).getAppid())) {
				tapRow(list, i);
				App_info_Activity detail = AppHost.follow(App_info_Activity.class);
				AppHost.waitFor(() -> detail.findViewById(R.id.tab_list_tab2).isShown());
				return detail;
			}
		}
		// Failing here rather than returning null stops the test at the missing row.
		throw new AssertionError("no row for " + appid);
	}

	/** The view of the detail screen's page of that class. */
	static View page(App_info_Activity detail, Class<?> cls) {
		// The first fragment that is an instance of cls wins; its view can be null if it has none
		// yet.
		for (Fragment f : detail.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + cls.getSimpleName());
	}

	@Test
	public void homeRowOpensTheDetailWithItsCardInfoAndScreenshots() {
		App_info_Activity detail = openFromHome("20001");
		View screen = root(detail);
		// the card from getapplysinfo, and the 礼包 tab of a paystatus "2" game
		assertEquals("水果消消乐", text(screen, R.id.app_name));
		assertEquals("三个相连就消除", text(screen, R.id.app_brief));
		assertNotNull(detailTab(detail, "礼包"));
		// App_info_Fragment from applysdetail
		AppHost.waitFor(() -> detail.findViewById(R.id.appinfoll).isShown());
		assertEquals("数百个关卡，简单上手，越玩越有趣。", text(screen, R.id.appinfo_tvjianjie));
		assertEquals("1.5.0", text(screen, R.id.appinfo_banben));
		ViewGroup tags = detail.findViewById(R.id.appinfo_tag);
		assertEquals(3, tags.getChildCount());
		assertTrue(withText(tags, "休闲").isShown());
		ViewGroup shots = detail.findViewById(R.id.appinfo_ivll);
		assertEquals(4, shots.getChildCount());
		View permissions = detail.findViewById(R.id.appinfo_quanxiantv);
		assertFalse(permissions.isShown());
		// The permission text stays hidden until its toggle is tapped.
		detail.findViewById(R.id.appinfo_quanxian).performClick();
		assertTrue(permissions.isShown());
		assertEquals(4, ((ListView) detail.findViewById(R.id.appinflist)).getAdapter().getCount());

		// a screenshot opens the large viewer at that picture
		shots.getChildAt(2).performClick();
		// The viewer is the last popup the shadowed application saw shown.
		PopupWindow viewer = shadowOf(app()).getLatestPopupWindow();
		assertTrue(viewer.isShowing());
		ViewPager pager = viewer.getContentView().findViewById(R.id.tab_qiehuan_vp);
		assertEquals(4, pager.getAdapter().getCount());
		// Tapping the third screenshot (index 2) opens the pager at item 2 of the four.
		assertEquals(2, pager.getCurrentItem());

		// the card's button downloads the game
		detail.findViewById(R.id.app_xziv).performClick();
		// Passes only once the download of 20001 has reached SUCCESS, not merely been queued.
		AppHost.waitFor(() -> {
			DownloadInfo d = DownloadService.getDownloadManager(app()).getDownloadInfo3("20001");
			return d != null && d.getState() == HttpHandler.State.SUCCESS;
		});
	}

	/** The comments tab of the detail screen, loaded. */
	static View comments(App_info_Activity detail) {
		detailTab(detail, "评论").performClick();
		AppHost.waitFor(() -> detail.findViewById(R.id.commentll).isShown());
		return detail.findViewById(R.id.commentll);
	}

	static List<String> shownComments(View comments) {
		ListView list = comments.findViewById(R.id.comment_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			View row = row(list, i);
			// Each row becomes "name:content", so whole lists can be compared as strings.
			out.add(text(row, R.id.appinfo_item_name) + ":" + text(row, R.id.appinfo_item_content));
		}
		return out;
	}

	@Test
	public void reviewIsPostedAndShownWithTheNewScoreOnReturn() {
		signIn("小林");
		App_info_Activity detail = openFromHome("43387");
		View comments = comments(detail);
		assertEquals("4.3", text(comments, R.id.comment_pftv));
		assertEquals(55, ((ProgressBar) comments.findViewById(R.id.comment_pf1)).getProgress());
		List<String> before = shownComments(comments);

		comments.findViewById(R.id.comment_inputtv).performClick();
		Intent write = AppHost.started(FeedbackActivity.class);
		// The intent is checked first and then started by the test itself.
		assertEquals(3, write.getIntExtra("type", 0));
		FeedbackActivity feedback = AppHost.start(write);
		// an empty text is refused
		feedback.findViewById(R.id.title_rightf).performClick();
		assertEquals("写点啥吧！", toast());
		// The first star sets the score to 1.0.
		feedback.findViewById(R.id.feedback_iv1).performClick();
		assertEquals("我的评分：1.0", text(feedback, R.id.feedback_tvstars));
		((EditText) feedback.findViewById(R.id.feedback_yj)).setText("模板太少，希望多加一些");
		feedback.findViewById(R.id.title_rightf).performClick();
		AppHost.waitFor(feedback::isFinishing);
		assertEquals("提交成功", toast());

		AppHost.answer(detail, feedback);
		AppHost.waitFor(() -> shownComments(comments).size() == before.size() + 1);
		// The new review comes first and the earlier ones follow in their old order.
		assertEquals("小林:模板太少，希望多加一些", shownComments(comments).get(0));
		assertEquals(before, shownComments(comments).subList(1, before.size() + 1));
		// Score and bars are read again to show that the new 1-star review changed them.
		assertEquals("4.2", text(comments, R.id.comment_pftv));
		assertEquals(53, ((ProgressBar) comments.findViewById(R.id.comment_pf1)).getProgress());
		assertEquals(6, ((ProgressBar) comments.findViewById(R.id.comment_pf5)).getProgress());
	}

	@Test
	public void reviewTextIsCutBackToTenLines() {
		Intent write = new Intent(app(), FeedbackActivity.class).putExtra("type", 3).putExtra("appid", "10002")
				.putExtra("genre", "1");
		FeedbackActivity feedback = AppHost.start(write);
		EditText text = feedback.findViewById(R.id.feedback_yj);
		// Eleven lines are typed; only the first ten are checked, so what may remain after them is
		// left open.
		text.setText("第1行\n第2行\n第3行\n第4行\n第5行\n第6行\n第7行\n第8行\n第9行\n第10行\n第11行");
		assertEquals("最多输入10行！", toast());
		assertEquals(10, text.getLineCount());
		assertTrue(text.getText().toString().startsWith("第1行\n第2行\n第3行\n第4行\n第5行\n第6行\n第7行\n第8行\n第9行\n第10行"));
	}

	@Test
	public void commentsComeTenAPageAndTheNextOnAPullUp() {
		List<State.Comment> added = new ArrayList<State.Comment>();
		synchronized (STATE) {
			for (int i = 1; i <= 12; i++) {
				State.Comment c = new State.Comment();
				c.appid = "20006";
				c.author_name = "玩家" + i;
				c.content = "第" + i + "条";
				c.lever = 4;
				// i % 9 + 1 keeps the last digit between 1 and 9.
				c.time = "2016-03-0" + (i % 9 + 1);
				added.add(c);
			}
			// Added at index 0, ahead of any comments already in STATE, and changed only while
			// holding its lock, as is the cleanup.
			STATE.comments.addAll(0, added);
		}
		// finally removes these same objects even when an assertion fails.
		try {
			View comments = comments(openFromHome("20006"));
			// Only the first ten of the twelve arrive on the first page.
			assertEquals(10, shownComments(comments).size());
			assertEquals("玩家1:第1条", shownComments(comments).get(0));
			// a pull past the end of the comments, as a finger would make it
			PullToRefreshScrollView pull = comments.findViewById(R.id.comment_sv);
			// The inner view is scrolled to its end first, since the drag below is meant to pull
			// past the end.
			pull.getRefreshableView().scrollTo(0, pull.getRefreshableView().getChildAt(0).getHeight());
			// Drags from 10 px above the bottom upward by 600 px.
			drag(pull, pull.getHeight() - 10, pull.getHeight() - 610);
			AppHost.waitFor(() -> shownComments(comments).size() == 12);
			assertEquals("玩家12:第12条", shownComments(comments).get(11));
		} finally {
			synchronized (STATE) {
				STATE.comments.removeAll(added);
			}
		}
	}

	@Test
	public void anAppTheServerDoesNotKnowShowsReloadViewsAndCannotBeShared() {
		signIn("小林");
		// Appid 99999 is one the server has no data for.
		App_info_Activity detail = AppHost.start(new Intent(app(), App_info_Activity.class).putExtra("type", "0")
				.putExtra("genre", 1).putExtra("appid", "99999").putExtra("xiazai", false));
		View info = page(detail, App_info_Fragment.class), comments = page(detail, CommentListFragment.class);
		AppHost.waitFor(() -> info.findViewById(R.id.chongxinjiazai).isShown());
		assertEquals("网络不给力，请稍后再试", toast());
		assertFalse(detail.findViewById(R.id.tab_list_tab2).isShown());
		assertNull(detailTab(detail, "礼包"));
		detailTab(detail, "评论").performClick();
		AppHost.waitFor(() -> comments.findViewById(R.id.chongxinjiazai).isShown());
		// Sharing before the data has loaded only shows a toast, and nextStarted being null shows
		// no screen was started.
		detail.findViewById(R.id.title_rightf).performClick();
		assertEquals("数据初始化未完成~！", toast());
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void pagesMadeAgainShowTheirListsAndADetailLeftWhileLoadingLetsItsReplyGo() throws Exception {
		App_info_Activity detail = AppHost.start(new Intent(app(), App_info_Activity.class).putExtra("type", "0")
				.putExtra("genre", 2).putExtra("appid", "20001").putExtra("xiazai", false));
		comments(detail);
		// The list is copied so that again(f) changing the manager's fragments cannot disturb the
		// loop.
		for (Fragment f : new ArrayList<Fragment>(detail.getSupportFragmentManager().getFragments()))
			again(f);
		View info = page(detail, App_info_Fragment.class), comments = page(detail, CommentListFragment.class);
		// After being made again, both pages must load and show their content.
		AppHost.waitFor(() -> info.findViewById(R.id.appinfoll).isShown() && comments.findViewById(R.id.commentll).isShown());
		assertEquals(4, rows((ListView) info.findViewById(R.id.appinflist)));
		assertFalse(shownComments(comments).isEmpty());

		leavingWhileLoading(() -> {
			App_info_Activity unknown = AppHost.start(new Intent(app(), App_info_Activity.class).putExtra("type", "0")
					.putExtra("genre", 1).putExtra("appid", "99999").putExtra("xiazai", false));
			// The unknown appid's pages are left while their requests are still running.
			for (Fragment f : new ArrayList<Fragment>(unknown.getSupportFragmentManager().getFragments()))
				leave(f);
		});
	}

	@Test
	public void theDownloadExtraStartsTheDownloadOnceTheDetailLoaded() {
		AppHost.start(new Intent(app(), App_info_Activity.class).putExtra("type", "0").putExtra("genre", 1)
				.putExtra("appid", "10002").putExtra("xiazai", true));
		// Waits only until a DownloadInfo exists for 10002, not until it completes.
		AppHost.waitFor(() -> DownloadService.getDownloadManager(app()).getDownloadInfo3("10002") != null);
	}
}
