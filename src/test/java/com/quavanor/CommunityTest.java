/*
 * Exercises the developer community against the stub server: the forum list, a post's detail with
 * its comments, the submit screen, and the signed-in user's own posts. Tests seed posts and
 * comments through the server's endpoints with publish and comment, act on the screens, then check
 * both the views and the server's State, read under its lock through server(). A screen opened for
 * a result is completed with AppHost.answer once the child has finished, and the parent's list
 * must then show the new item without a reload. Two tests take a list's endpoint away, leave the
 * fragment while a load is pending, then settle so the failure arrives afterwards.
 */
package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.assistant.App;
import com.quavanor.assistant.Developerinfo_Activity;
import com.quavanor.assistant.MyMessageInfoActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.SubmitCommentActivity;
import com.quavanor.assistant.UserlogoutActivity;
import com.quavanor.assistant.dialog.DeleteDialog;
import com.quavanor.assistant.fragment.DeveloperStateFrament;
import com.quavanor.bean.DeveloperStateBean.DeveloperState;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The developer community: the forum, a post with its comments, and one's own posts. */
public class CommunityTest extends AppSteps {

	/**
	 * Each call starts a fresh community screen.
	 */
	private static Developerinfo_Activity community() {
		return AppHost.start(new Intent(App.context, Developerinfo_Activity.class));
	}

	private static State.Post post(String id) {
		// Ids are held as numbers on the server and as text in the app, hence the comparison
		// through String.valueOf; get() throws if no post matches.
		return server(s -> s.posts.stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst().get());
	}

	@Test
	public void forumPagesLikesOnceAndACommentShowsOnReturn() {
		signIn("发帖人");
		// Eleven posts fill the forum's first page of 10 and spill into a second; the eleventh,
		// posted last, heads the list.
		for (int i = 1; i < 11; i++) {
			publish("第" + i + "条社区动态，欢迎讨论");
		}
		String top = publish("第11条社区动态，欢迎讨论");
		comment(top, "第一条评论内容");
		comment(top, "第二条评论内容");
		// The forum shows only posts that are not deleted and whose forum_status and type are both
		// "1"; other tests may have added more, so the second page is expected to reach min(forum,
		// 20).
		int forum = server(s -> (int) s.posts.stream().filter(p -> !p.deleted && "1".equals(p.forum_status) && "1".equals(p.type)).count());
		// A second user does the liking, so the likes are not the author's.
		String me = signIn("读者");

		Developerinfo_Activity community = community();
		View page = community.getSupportFragmentManager().getFragments().get(0).getView();
		ListView posts = list(page);
		AppHost.waitFor(() -> rows(posts) == 10);
		// Newest first: row 0 is the eleventh post.
		assertEquals("第11条社区动态，欢迎讨论", text(row(posts, 0), R.id.tv_message_content));
		pull(posts, false);
		AppHost.waitFor(() -> rows(posts) == Math.min(forum, 20));
		assertEquals("第1条社区动态，欢迎讨论", text(row(posts, 10), R.id.tv_message_content));

		// A like counts once: the second tap on the same heart changes nothing.
		DeveloperState second = item(posts, 1);
		View heart = row(posts, 1).findViewById(R.id.is_good);
		click(heart);
		assertEquals("1", second.getTotal());
		assertTrue(heart.isSelected());
		// The second tap comes only after the server has recorded the like, and it must leave the
		// count at "1".
		AppHost.waitFor(() -> server(s -> post(second.getId()).likes.contains(me)));
		click(heart);
		assertEquals("1", second.getTotal());

		tapRow(posts, 0);
		MyMessageInfoActivity info = AppHost.follow(MyMessageInfoActivity.class);
		// The comment count tv_is_pl is found under R.id.listView, next to the rows it counts.
		ListView comments = ((PullToRefreshListView) info.findViewById(R.id.listView)).getRefreshableView();
		AppHost.waitFor(() -> rows(comments) == 2);
		assertEquals("第二条评论内容", text(row(comments, 0), R.id.tv_item_content));
		assertEquals("2", text(info.findViewById(R.id.listView), R.id.tv_is_pl));
		click(row(comments, 0).findViewById(R.id.is_good));
		AppHost.waitFor(() -> server(s -> s.postComments.stream().anyMatch(c -> c.content.equals("第二条评论内容") && c.likes.contains(me))));
		// A second like on the same comment is refused with the yizanguo toast.
		click(row(comments, 0).findViewById(R.id.is_good));
		assertEquals(App.context.getString(R.string.yizanguo), toast());

		click(info.findViewById(R.id.tv_message_submit));
		SubmitCommentActivity submit = AppHost.follow(SubmitCommentActivity.class);
		EditText text = (EditText) submit.findViewById(R.id.et_content);
		// One character is below the minimum: the content_min toast shows and the screen stays
		// open.
		text.setText("好");
		click(submit.findViewById(R.id.title_rightf));
		assertEquals(App.context.getString(R.string.content_min), toast());
		assertFalse(submit.isFinishing());
		text.setText("说得很有道理，赞同");
		click(submit.findViewById(R.id.title_rightf));
		AppHost.waitFor(submit::isFinishing);
		// answer hands the submit screen's result to the post screen, which must show the new
		// comment first and the count 3, matching the 3 comments the server holds for this post.
		AppHost.answer(info, submit);
		assertEquals(3, rows(comments));
		assertEquals("说得很有道理，赞同", text(row(comments, 0), R.id.tv_item_content));
		assertEquals("3", text(info.findViewById(R.id.listView), R.id.tv_is_pl));
		assertEquals(3L, (long) server(s -> s.postComments.stream().filter(c -> String.valueOf(c.c_id).equals(top)).count()));
		assertTrue(server(s -> post(second.getId()).likes.contains(me)));
	}

	@Test
	public void myPostsPublishWithAPictureAndDeleteInManageMode() throws Exception {
		String me = signIn("发布者");
		// The earlier post gives the own-posts list exactly one row before the new one is added.
		String older = publish("早先发的一条动态内容");
		Developerinfo_Activity community = community();
		// The title button puts the own-posts fragment in R.id.tab2_main.
		click(community.findViewById(R.id.title_rightf));
		DeveloperStateFrament mine = (DeveloperStateFrament) community.getSupportFragmentManager().findFragmentById(R.id.tab2_main);
		View page = mine.getView();
		ListView posts = list(page);
		AppHost.waitFor(() -> rows(posts) == 1);

		click(page.findViewById(R.id.state_inputtv));
		SubmitCommentActivity submit = AppHost.follow(SubmitCommentActivity.class);
		// The gallery hands back a 1600x1200 photo, the crop screen writes it where it was asked to.
		click(submit.findViewById(R.id.img));
		File photo = new File(App.context.getCacheDir(), "photo.jpg");
		Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 160, 90));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The first activity started for a result is the gallery; answering it with the photo's
		// Uri makes the submit screen start the crop, whose EXTRA_OUTPUT names the file the test
		// then writes.
		ShadowActivity picker = shadowOf(submit);
		picker.receiveResult(picker.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = picker.getNextStartedActivityForResult().intent;
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		picker.receiveResult(crop, Activity.RESULT_OK, new Intent());
		((EditText) submit.findViewById(R.id.et_content)).setText("新发的一条带图动态");
		click(submit.findViewById(R.id.title_rightf));
		AppHost.waitFor(submit::isFinishing);
		AppHost.answer(community, submit);
		assertEquals(2, rows(posts));
		DeveloperState posted = item(posts, 0);
		assertEquals("新发的一条带图动态", text(row(posts, 0), R.id.developerstate_content));
		assertEquals(View.VISIBLE, row(posts, 0).findViewById(R.id.developerstate_iv).getVisibility());
		State.Post kept = post(posted.getId());
		assertEquals(me, kept.u_id);
		// Compressed before the upload: halved until it fits in 1280x1280.
		assertEquals(800, kept.width);
		assertEquals(600, kept.height);

		// Manage mode: a post goes only when the dialog is confirmed; back leaves manage mode first.
		click(page.findViewById(R.id.title_rightf));
		assertEquals(View.VISIBLE, row(posts, 1).findViewById(R.id.developerstate_bt).getVisibility());
		// Row 1 is the older post; the first pass cancels the dialog and deletes nothing, the
		// second confirms, after which the list drops to one row and the server marks the post
		// deleted.
		for (int id : new int[] { R.id.delete_quxiao, R.id.delete_queding }) {
			click(row(posts, 1).findViewById(R.id.developerstate_bt));
			Dialog ask = ShadowDialog.getLatestDialog();
			assertTrue(ask instanceof DeleteDialog && ask.isShowing());
			click(ask.findViewById(id));
		}
		AppHost.waitFor(() -> rows(posts) == 1);
		assertTrue(post(older).deleted);
		assertFalse(kept.deleted);
		// The first back only leaves manage mode (type 1, buttons hidden, fragment kept); the
		// second removes the fragment.
		back(community);
		assertEquals(1, mine.getType());
		assertEquals(View.GONE, row(posts, 0).findViewById(R.id.developerstate_bt).getVisibility());
		assertNotNull(community.getSupportFragmentManager().findFragmentById(R.id.tab2_main));
		back(community);
		assertNull(community.getSupportFragmentManager().findFragmentById(R.id.tab2_main));
	}

	private static void back(Activity a) {
		// A key down followed by a key up, as a real press sends; idle then runs what the handlers
		// posted.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	@Test
	public void signedOutOnlyLikesAndMyPostsAskForTheLoginAndBackLeaves() {
		// Signed out, a like tap and the own-posts button each open the login screen, the like
		// count stays as it was and no own-posts fragment is added; back then finishes the screen
		// and starts nothing.
		Developerinfo_Activity community = community();
		ListView posts = list(community.getSupportFragmentManager().getFragments().get(0).getView());
		AppHost.waitFor(() -> rows(posts) > 1);
		DeveloperState first = item(posts, 0);
		String total = first.getTotal();
		click(row(posts, 0).findViewById(R.id.is_good));
		AppHost.started(UserlogoutActivity.class);
		assertEquals(total, first.getTotal());
		click(community.findViewById(R.id.title_rightf));
		AppHost.started(UserlogoutActivity.class);
		assertNull(community.getSupportFragmentManager().findFragmentById(R.id.tab2_main));
		back(community);
		assertTrue(community.isFinishing());
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void aForumRefreshedWithoutAListLoadsAgainAndALeftForumLetsItsFailureGo() throws Exception {
		signIn("发帖人");
		publish("一条社区动态，欢迎讨论");
		Developerinfo_Activity community = community();
		Fragment forum = community.getSupportFragmentManager().getFragments().get(0);
		ListView posts = list(forum.getView());
		AppHost.waitFor(() -> rows(posts) > 0);
		View reload = forum.getView().findViewById(R.id.chongxinjiazai);
		answering("user/newslist", r -> com.quavanor.stubserver.Reply.ok("获取成功", null), () -> {
			pull(posts, true);
			AppHost.waitFor(reload::isShown);
		});
		click(reload);
		AppHost.waitFor(() -> rows(posts) > 0);
		failing("user/newslist", () -> leavingWhileLoading(() -> {
			click(reload);
			leave(forum);
		}));
	}

	@Test
	public void aPostNeedsFiveCharactersItsPictureIsOptionalAndAnEmptyListReloads() {
		signIn("新作者");
		Developerinfo_Activity community = community();
		click(community.findViewById(R.id.title_rightf));
		View page = community.getSupportFragmentManager().findFragmentById(R.id.tab2_main).getView();
		ListView posts = list(page);
		View reload = page.findViewById(R.id.chongxinjiazai);
		// A new author has no posts, so the list is hidden and the reload button shows until a
		// post exists and reload is tapped.
		AppHost.waitFor(() -> !page.findViewById(R.id.xlist).isShown() && reload.isShown());
		publish("从别处发的一条动态");
		click(reload);
		AppHost.waitFor(() -> rows(posts) == 1);
		assertTrue(page.findViewById(R.id.xlist).isShown());

		click(page.findViewById(R.id.state_inputtv));
		SubmitCommentActivity submit = AppHost.follow(SubmitCommentActivity.class);
		EditText text = (EditText) submit.findViewById(R.id.et_content);
		// An empty text gets please_content and four characters get content_min; five characters,
		// next, pass.
		String[] tries = { "", "四个字呀" };
		int[] toasts = { R.string.please_content, R.string.content_min };
		for (int i = 0; i < 2; i++) {
			text.setText(tries[i]);
			click(submit.findViewById(R.id.title_rightf));
			assertEquals(App.context.getString(toasts[i]), toast());
			assertFalse(submit.isFinishing());
		}
		text.setText("五个字正好");
		click(submit.findViewById(R.id.title_rightf));
		AppHost.waitFor(submit::isFinishing);
		AppHost.answer(community, submit);
		assertEquals(2, rows(posts));
		assertEquals("五个字正好", text(row(posts, 0), R.id.developerstate_content));
		// Without a picture the row's image stays GONE and the server keeps img as an empty
		// string.
		assertEquals(View.GONE, row(posts, 0).findViewById(R.id.developerstate_iv).getVisibility());
		assertEquals("", post(((DeveloperState) item(posts, 0)).getId()).img);
	}

	@Test
	public void myEmptyPostsLeftWhileTheyReloadLetTheAnswerBe() throws Exception {
		signIn("新作者");
		Developerinfo_Activity community = community();
		click(community.findViewById(R.id.title_rightf));
		View reload = community.getSupportFragmentManager().findFragmentById(R.id.tab2_main).getView().findViewById(R.id.chongxinjiazai);
		AppHost.waitFor(reload::isShown);
		// The pending reload outlives the fragment: back removes it from R.id.tab2_main, then
		// settle delivers the answer.
		assertTrue(reload.performClick()); // answered only once the screen is left
		back(community);
		assertNull(community.getSupportFragmentManager().findFragmentById(R.id.tab2_main));
		settle();
	}
}
