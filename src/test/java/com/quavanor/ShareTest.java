/*
 * Shares an app from its detail screen to each target and checks what the server logged. shares()
 * reads STATE.shares under its lock, keeps the entries for this device and formats them as
 * type:appid:form. waitForShares polls until exactly n entries are present. Tests sign in first
 * and open the detail screen with openFromHome, imported from AppDetailTest.
 */
package com.quavanor;

import static com.quavanor.AppDetailTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavanor.assistant.App_info_Activity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.UserlogoutActivity;
import com.quavanor.assistant.dialog.ShareDialog;
import com.quavanor.assistant.wxapi.WXEntryActivity;
import com.quavanor.host.AppHost;
import com.quavanor.stubserver.State;
import com.quavanor.util.ToolUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sharing an app from its detail screen (ShareDialog, ZxingDialog, ShareUtils' callback). */
public class ShareTest extends AppSteps {

	/** The forms (1 QQ, 3 Qzone, 4 WeChat, 5 Weibo) of this device's shares in the server's log, as type:appid:form. */
	static List<String> shares() {
		// The device id from ToolUtils.getImis is matched against each logged share's phone_code.
		String device = ToolUtils.getImis(app());
		List<String> out = new ArrayList<String>();
		synchronized (STATE) {
			for (State.Share s : STATE.shares)
				if (device.equals(s.phone_code))
					out.add(s.type + ":" + s.appid + ":" + s.form);
		}
		return out;
	}

	static void waitForShares(int n) {
		// The wait is for an exact count, so the step after each tap passes only once that one
		// share has been logged.
		AppHost.waitFor(() -> shares().size() == n);
	}

	/** The share sheet of the detail screen, opened by its title bar button. */
	static ShareDialog openShare(App_info_Activity detail) {
		detail.findViewById(R.id.title_rightf).performClick();
		return AppHost.follow(ShareDialog.class);
	}

	@Test
	public void appIsSharedToEachTargetAndEachFinishedShareReported() throws Exception {
		String uid = signIn("阿明");
		App_info_Activity detail = openFromHome("10005");
		ShareDialog share = openShare(detail);
		// The link carries the signed-in uid, the appid and this device's id, in that order.
		String link = SERVER + "/v3/wap/works_show?uid=" + uid + "&appid=10005&phone_code="
				+ ToolUtils.getImis(app());
		assertEquals(link, share.getIntent().getStringExtra("url"));
		assertEquals("通过以下方式分享给好友", text(share, R.id.sharesdk_title));

		// WeChat friends and moments answer through wxapi.WXEntryActivity
		share.findViewById(R.id.weixin).performClick();
		AppHost.follow(WXEntryActivity.class);
		// The first WeChat share is logged and shown with the success toast.
		waitForShares(1);
		assertEquals("分享成功", toast());
		share.findViewById(R.id.pengyouquan).performClick();
		AppHost.follow(WXEntryActivity.class);
		waitForShares(2);
		// QQ and Qzone through their listener
		share.findViewById(R.id.qq).performClick();
		waitForShares(3);
		share.findViewById(R.id.qqkongjian).performClick();
		waitForShares(4);
		// Weibo answers the sheet with a new intent
		share.findViewById(R.id.xinlangweibo).performClick();
		// callActivityOnNewIntent hands the ShareDialog intent that the Weibo tap started back to
		// the open sheet. This delivery is what logs the fifth share and finishes the sheet.
		new Instrumentation().callActivityOnNewIntent(share, AppHost.started(ShareDialog.class));
		waitForShares(5);
		assertTrue(share.isFinishing());
		// Entries follow the order of the taps: both WeChat targets give form 4, QQ gives 1, Qzone
		// 3 and Weibo 5, all with type 2 for appid 10005.
		assertEquals(List.of("2:10005:4", "2:10005:4", "2:10005:1", "2:10005:3", "2:10005:5"), shares());
	}

	@Test
	public void qrCodeHoldsTheLinkAndCopyPutsItOnTheClipboard() throws Exception {
		String uid = signIn("阿明");
		ShareDialog share = openShare(openFromHome("20001"));
		String link = share.getIntent().getStringExtra("url");
		// The trailing & means appid 20001 is followed by further parameters.
		assertTrue(link, link.contains("uid=" + uid + "&appid=20001&"));
		assertEquals("通知小伙伴体验我开发的应用", text(share, R.id.sharesdk_title));

		share.findViewById(R.id.erweima).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		assertEquals("面对面扫一扫，分享给好友", text(qr.getWindow().getDecorView(), R.id.zxing_tv));
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.zxing_iv)).getDrawable()).getBitmap();
		int w = code.getWidth(), h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		// PURE_BARCODE tells zxing the bitmap is the code alone, with no background around it.
		assertEquals(link, new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());

		share.findViewById(R.id.fuzhilianjie).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getText().toString());
		assertEquals("复制链接成功~！", toast());
		// Neither the QR dialog nor the copy link adds an entry to the server's share log.
		assertTrue(shares().isEmpty());
	}

	@Test
	public void shareNeedsALoginAndACancelledShareIsNotReported() throws Exception {
		App_info_Activity detail = openFromHome("10001");
		detail.findViewById(R.id.title_rightf).performClick();
		// Without a sign-in, the share button starts UserlogoutActivity instead of the sheet.
		AppHost.started(UserlogoutActivity.class);

		signIn("阿明");
		ShareDialog share = openShare(detail);
		// The next WeChat answer is set to the user-cancel code, so the entry screen finishes with
		// the cancel toast and nothing is logged.
		WXAPIFactory.setNextErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
		share.findViewById(R.id.weixin).performClick();
		WXEntryActivity answer = AppHost.follow(WXEntryActivity.class);
		assertTrue(answer.isFinishing());
		assertEquals("分享已取消", toast());
		// only the next, finished share is reported
		share.findViewById(R.id.weixin).performClick();
		AppHost.follow(WXEntryActivity.class);
		waitForShares(1);
		// Only the second, finished WeChat share, form 4 for 10001, appears in the log.
		assertEquals(List.of("2:10001:4"), shares());
	}
}
