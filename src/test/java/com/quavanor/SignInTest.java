/*
 * Drives the sign-in and profile screens under Robolectric through AppHost: it presses views,
 * follows the activities they start, and compares App's user bean with the stub server's STATE,
 * which is read and written only while holding its lock. One test signs in from the home tab's
 * title button, then checks the saved user file and that App's onCreate restores the user after
 * freshProcess. Failure cases set the WeChat answer with WXAPIFactory.setNextErrCode before the
 * click. The profile tests answer ModifyingDataActivity's picker and crop intents with
 * shadowOf(...).receiveResult, writing the crop's JPEG with ImageIO.
 */
package com.quavanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.ModifyingDataActivity;
import com.quavanor.assistant.Nickname_Activity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.Tab1Activity;
import com.quavanor.assistant.UserlogoutActivity;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.File_Utils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/** Sign-in with WeChat and the profile screens. */
public class SignInTest extends AppSteps {

	@Test
	public void signInWithWeChatFromTheHomeAvatar() throws Exception {
		MainActivity main = startMain();
		// The home tab is the current child of MainActivity's LocalActivityManager, so the cast
		// relies on startMain leaving Tab1Activity in front.
		Tab1Activity home = (Tab1Activity) main.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.title_log).performClick();
		UserlogoutActivity login = AppHost.follow();
		login.findViewById(R.id.userlog_wx).performClick();
		Activity wx = AppHost.follow();
		// Waiting for the WeChat activity to finish gives its answer time to reach the login
		// screen before the toast and the finishing flag are read.
		AppHost.waitFor(wx::isFinishing);
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());

		String uid = App.getUserinfo_Bean().getU_id();
		synchronized (STATE) {
			State.User u = STATE.users.get(uid);
			// A newly created account is expected to get an id of at least 10005, above the ids
			// 10001 to 10004 that other tests sign in as.
			assertTrue(Integer.parseInt(uid) >= 10005);
			assertEquals(u.nickname, App.getUserinfo_Bean().getNickname());
			assertTrue(u.nickname.startsWith("微信用户"));
			assertEquals(u.headimg, App.getUserinfo_Bean().getHeadimg());
		}
		// Only the u_id key and value are searched for in the stored JSON text, so the order and
		// presence of other fields do not matter.
		String saved = new String(Files.readAllBytes(new File(File_Utils.get_user(), "user.user").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("\"u_id\":\"" + uid + "\""));
		freshProcess();
		// After freshProcess nothing is signed in until App's onCreate runs again, and that run
		// reloads the user from the file checked above.
		assertFalse(App.islog(false));
		app().onCreate();
		assertTrue(App.islog(false));
		assertEquals(uid, App.getUserinfo_Bean().getU_id());

		// The same title button that opened the login screen now opens ModifyingDataActivity
		// because a user is signed in.
		home.findViewById(R.id.title_log).performClick();
		AppHost.started(ModifyingDataActivity.class);
	}

	@Test
	public void cancelledOrRefusedSignInLeavesTheUserSignedOut() throws Exception {
		// Two WeChat error codes, and a successful WeChat answer whose user/login request is
		// refused, must each leave no user behind.
		signInFails(BaseResp.ErrCode.ERR_USER_CANCEL, "授权取消~！");
		signInFails(BaseResp.ErrCode.ERR_AUTH_DENIED, "授权失败~！");
		refusing("user/login", () -> signInFails(BaseResp.ErrCode.ERR_OK, "服务器繁忙"));
	}

	private void signInFails(int answer, String toast) {
		// A fresh login screen is started on each call, so the three calls in the test do not
		// share a screen.
		UserlogoutActivity login = AppHost.start(new Intent(App.context, UserlogoutActivity.class));
		// The error code is set before the click so that the WeChat activity started by it answers
		// with this code.
		WXAPIFactory.setNextErrCode(answer);
		login.findViewById(R.id.userlog_wx).performClick();
		Activity wx = AppHost.follow();
		AppHost.waitFor(wx::isFinishing);
		assertEquals(toast, toast());
		// On failure the login screen stays open and no user is kept, neither in App nor in the
		// stored user file.
		assertFalse(login.isFinishing());
		assertFalse(App.islog(false));
		assertNull(File_Utils.getuser());
	}

	@Test
	public void editProfile() throws Exception {
		String uid = signInOnTheLoginScreen();
		MainActivity main = startMain();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.title_log).performClick();
		ModifyingDataActivity mod = AppHost.follow();
		TextView nick = (TextView) mod.findViewById(R.id.mod_rl3tv);
		TextView sex = (TextView) mod.findViewById(R.id.mod_rl4tv);
		assertEquals(App.getUserinfo_Bean().getNickname(), nick.getText().toString());

		mod.findViewById(R.id.mod_rl3).performClick();
		Nickname_Activity naming = AppHost.follow(Nickname_Activity.class);
		EditText field = (EditText) naming.findViewById(R.id.nickname_name);
		// This name has 10 characters, so it is rejected with the 8-character toast and the screen
		// stays open; the 4-character name below is accepted.
		field.setText("一个很长很长的新昵称");
		naming.findViewById(R.id.title_rightf).performClick();
		assertEquals("昵称不能超过8个字", toast());
		field.setText("小明同学");
		naming.findViewById(R.id.title_rightf).performClick();
		AppHost.waitFor(naming::isFinishing);
		// The nickname row only changes once the finished screen's result is handed back to mod.
		AppHost.answer(mod, naming);
		assertEquals("小明同学", nick.getText().toString());

		// Chooses the sex the user does not have: "1" becomes "2", and any other value, null
		// included, becomes "1"; ll_boy then stands for "1" and shows 男, and ll_girl stands for
		// "2" and shows 女.
		String other = "1".equals(App.getUserinfo_Bean().getSex()) ? "2" : "1";
		mod.findViewById(R.id.mod_rl4).performClick();
		ShadowDialog.getLatestDialog().findViewById("1".equals(other) ? R.id.ll_boy : R.id.ll_girl).performClick();
		AppHost.waitFor(() -> other.equals(App.getUserinfo_Bean().getSex()));
		assertEquals("1".equals(other) ? "男" : "女", sex.getText().toString());

		mod.findViewById(R.id.mod_rl1).performClick();
		Intent pick = AppHost.nextStarted();
		// An answer with an empty Intent carries no picture Uri, which gives the failure toast.
		shadowOf(mod).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("图片添加失败", toast());
		String head = pickAndCrop(mod, R.id.mod_rl1, 1600, 1600, () -> App.getUserinfo_Bean().getHeadimg());
		String dress = pickAndCrop(mod, R.id.mod_rl2, 900, 1500, () -> App.getUserinfo_Bean().getDressimg());
		ImageView headView = (ImageView) mod.findViewById(R.id.mod_headimg);
		// 800 is the 1600-pixel head crop halved once, so this waits until the uploaded picture
		// has been loaded back into the view.
		AppHost.waitFor(() -> headView.getDrawable() instanceof BitmapDrawable && headView.getDrawable().getIntrinsicWidth() == 800);
		// mod_moren replaces the uploaded dress picture, and the server check below expects the
		// default one.
		mod.findViewById(R.id.mod_moren).performClick();
		AppHost.waitFor(() -> !dress.equals(App.getUserinfo_Bean().getDressimg()));

		// Uploads are keyed by the last path segment of the picture address, the part after the
		// final '/'.
		synchronized (STATE) {
			State.User u = STATE.users.get(uid);
			assertEquals("小明同学", u.nickname);
			assertEquals(other, u.sex);
			assertEquals(head, u.headimg);
			assertEquals(u.dressimg, App.getUserinfo_Bean().getDressimg());
			assertTrue(u.dressimg.endsWith("/static/dress/default.png"));
			// the crops, 1600x1600 and 900x1500, halved until they fit in 1280
			assertSize(800, 800, STATE.uploads.get(head.substring(head.lastIndexOf('/') + 1)).bytes);
			assertSize(450, 750, STATE.uploads.get(dress.substring(dress.lastIndexOf('/') + 1)).bytes);
		}
		freshProcess();
		// After a fresh process, the edited nickname and head address come back from the stored
		// user.
		assertEquals("小明同学", App.getUserinfo_Bean().getNickname());
		assertEquals(head, App.getUserinfo_Bean().getHeadimg());
	}

	@Test
	public void aUserWithoutNicknameNamesThemselvesAndACropWithoutPictureSaysSo() throws Exception {
		String uid = signIn("无名");
		synchronized (STATE) {
			// Clearing the nickname on the server and signing in again gives the app a user
			// without one.
			STATE.users.get(uid).nickname = null;
		}
		signInAs(uid);
		ModifyingDataActivity mod = AppHost.start(new Intent(App.context, ModifyingDataActivity.class));
		mod.findViewById(R.id.mod_rl3).performClick();
		Nickname_Activity naming = AppHost.follow(Nickname_Activity.class);
		((EditText) naming.findViewById(R.id.nickname_name)).setText("有名");
		naming.findViewById(R.id.title_rightf).performClick();
		AppHost.waitFor(naming::isFinishing);
		assertEquals("有名", server(s -> s.users.get(uid).nickname));

		// the crop app answers without having written the picture, which decodes to none as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		mod.findViewById(R.id.mod_rl1).performClick();
		shadowOf(mod).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = AppHost.nextStarted();
		// The crop's output file does not exist yet, and the answer below writes nothing there, so
		// decoding it yields no picture.
		assertFalse(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
		shadowOf(mod).receiveResult(crop, Activity.RESULT_OK, null);
		AppHost.waitFor(() -> "图片添加失败".equals(toast()));
		// After the failure, no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void assertSize(int w, int h, byte[] jpeg) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
		// Comparing "WxH" strings makes a failure report both dimensions at once.
		assertEquals(w + "x" + h, img.getWidth() + "x" + img.getHeight());
	}

	/**
	 * Taps a picture row and answers as the gallery and the crop would: a picture, then a w x h
	 * JPEG where the crop was told to write it. Returns the image's new address once it changed.
	 */
	private static String pickAndCrop(ModifyingDataActivity mod, int row, int w, int h, Supplier<String> image) throws Exception {
		// The address is read before the tap so that the wait below can see it change; it must not
		// be null, because equals is called on it.
		String before = image.get();
		mod.findViewById(row).performClick();
		Intent pick = AppHost.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(mod).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + w)));
		Intent crop = AppHost.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Filling one quarter keeps the JPEG from being a single flat colour.
		img.getGraphics().fillRect(0, 0, w / 2, h / 2);
		// The JPEG is written to the path the crop intent named in EXTRA_OUTPUT, which is where
		// the app reads the result.
		ImageIO.write(img, "jpg", new File(out.getPath()));
		// The crop answers with a null Intent, so the app has only the output file to go on.
		shadowOf(mod).receiveResult(crop, Activity.RESULT_OK, null);
		AppHost.waitFor(() -> !before.equals(image.get()));
		return image.get();
	}
}
