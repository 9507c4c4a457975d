/*
 * Runs as a bottom-sheet activity that shares a link through the buttons wired in initView: QQ,
 * Qzone and Weibo through their SDKs, others through ShareUtils. It can also show the link as a QR
 * code or copy it to the clipboard. initView reads the link, texts and app id from the launching
 * intent. Each click first sets ShareUtils.KEY_TYPE and KEY_ID, then calls the matching ShareUtils
 * method. QQ results come back through onActivityResult into qqShareListener, and Weibo results
 * through onNewIntent into onResponse. Success in either path calls ShareUtils.getShare and shows
 * a toast.
 */
package com.quavanor.assistant.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.R;
import com.quavanor.util.Logout;
import com.quavanor.util.ShareUtils;
import com.quavanor.util.ToolUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 
 * 分享页面
 * 
 */
public class ShareDialog extends Activity implements View.OnClickListener, IWeiboHandler.Response {

	/* 微博Weibo对象 */
	private IWeiboShareAPI mWeiboShareAPI;
	private String appid;
	private ClipboardManager clipboard;

	private String url;

	private String sheetTitle;

	private String title;

	private String img;

	private String content;

	private ZxingDialog zxingDialog;

	/**
	 * Starts at 1; when qqShareListener reports a cancellation, it shows a toast unless this value
	 * is 5.
	 */
	private int shareType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharesdk_item);
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		if (savedInstanceState != null)
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		initView();
	}

	/**
	 * A touch-down outside the window closes the sheet; every other touch gets the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled ;
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			finish();
			handled = true;
		} else {
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Coordinates are relative to the window, so negative values or values past the decor size lie
	 * outside. The touch slop widens the bounds: with a slop of 16, a touch at x = -10 still
	 * counts as inside and x = -20 as outside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	/**
	 * Used by both QQ buttons and by onActivityResult. An error closes the sheet; a cancellation
	 * or success leaves it open.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
				ToolUtils.showToast(ShareDialog.this, R.string.fenxiangquxiao);
			}
		}

		@Override
		public void onComplete(Object response) {
			ShareUtils.getShare(ShareDialog.this);
			ToolUtils.showToast(ShareDialog.this, R.string.fenxiangchenggong);
		}

		@Override
		public void onError(UiError e) {
			ToolUtils.showToast(ShareDialog.this, R.string.fenxiangshibai);
			finish();
		}
	};

	private void initView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		sheetTitle = intent.getStringExtra("t");
		title = intent.getStringExtra("title");
		appid = intent.getStringExtra("appid");
		content = intent.getStringExtra("content");
		img = intent.getStringExtra("img");
		// The window is set to full width, pinned to the bottom, with its decor padding removed,
		// so the sheet runs from edge to edge.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// 消除边距
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams attributes = window.getAttributes();
		// 设置行宽
		attributes.width = LayoutParams.MATCH_PARENT;
		attributes.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(attributes);

		findViewById(R.id.pengyouquan).setOnClickListener(this);
		findViewById(R.id.qqkongjian).setOnClickListener(this);
		findViewById(R.id.xinlangweibo).setOnClickListener(this);
		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.erweima).setOnClickListener(this);
		findViewById(R.id.fuzhilianjie).setOnClickListener(this);
		TextView sharesdk_title = (TextView) findViewById(R.id.sharesdk_title);
		sharesdk_title.setText(sheetTitle);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// A null app id or "-2" means a share with no app id: KEY_TYPE becomes "1" and KEY_ID is
		// cleared; otherwise KEY_TYPE becomes "2" with this id.
		if (appid == null || "-2".equals(appid)) {
			ShareUtils.KEY_TYPE = "1";
			ShareUtils.KEY_ID = null;
		} else {
			ShareUtils.KEY_ID = appid;
			ShareUtils.KEY_TYPE = "2";
		}
		switch (v.getId()) {

		case R.id.pengyouquan:
			if (App.islog(true)) {
				// The final boolean is the only difference from the weixin button.
				ShareUtils.setShareWx(title, content, url, false);
			}
			break;
		case R.id.qqkongjian:
			// QQ targets also need the Tencent instance held by MainActivity; while it is null,
			// the click does nothing.
			if (App.islog(true) && MainActivity.tencent != null) {
				ShareUtils.setShareQqKongjian(this, title, content, img, url, url, qqShareListener);
			}
			break;
		case R.id.xinlangweibo:
			if (App.islog(true)) {
				ShareUtils.setShareWeibo(mWeiboShareAPI, this, title, content, img, url);
			}
			break;
		case R.id.weixin:
			if (App.islog(true)) {
				ShareUtils.setShareWx(title, content, url, true);
			}
			break;
		case R.id.qq:
			if (App.islog(true) && MainActivity.tencent != null) {
				ShareUtils.setShareQq(this, title, content, img, url, url, qqShareListener);
			}
			break;
		case R.id.erweima:
			// The QR dialog is created on the first tap and reused, so it keeps showing the url
			// read in initView.
			if (zxingDialog == null) {
				zxingDialog = new ZxingDialog(this, url, 1);
			}
			zxingDialog.show();
			break;
		case R.id.fuzhilianjie:
			clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(url);
			ToolUtils.showToast(this, "复制链接成功~！");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MainActivity.tencent != null) {
			MainActivity.tencent.releaseResource();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用 // {@link IWeiboHandler.Response#onResponse}；失败返回
		// false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logout.log("onActivityResult");
		// QQ / QQ空间分享的请求码
		if (requestCode == 10103 || requestCode == 10104) {
			// Results other than RESULT_OK are dropped here without calling the listener.
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		}
	}

	// 接收微客户端博请求的数据。 当微博客户端唤起当前应用并进行分享时，该方法被调用。
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only success closes the sheet; a cancel or failure shows a toast and keeps the sheet
		// open so another target can be tried. Other codes are ignored.
		switch (baseResp.errCode) {
		case 0:// 成功
			ShareUtils.getShare(this);
			ToolUtils.showToast(this, R.string.fenxiangchenggong);
			finish();
			break;
		case 1:// 取消
			ToolUtils.showToast(this, R.string.fenxiangquxiao);
			break;
		case 2:// 失败
			ToolUtils.showToast(this, R.string.fenxiangshibai);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logout.log("onResume");
	}

}
