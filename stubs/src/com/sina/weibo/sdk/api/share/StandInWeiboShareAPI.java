// Stand-in for the IWeiboShareAPI implementation of the Weibo share SDK, written for this project
// from the app's calls. It plays the Weibo app: each share is answered at once as finished
// (errCode 0) by starting the sharing activity again (single top, so it gets onNewIntent) with the
// response in the extras. Web authorization issues a random token; nothing reaches Weibo.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

class StandInWeiboShareAPI implements IWeiboShareAPI {

	/** Installs from this API level on take WeiboMultiMessage. */
	private static final int SUPPORT_API = 10351;
	/** Lifetime of a token issued by the stand-in's web authorization, in seconds. */
	private static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

	private final String appKey;

	StandInWeiboShareAPI(Context context, String appKey) {
		this.appKey = appKey;
	}

	@Override
	public boolean registerApp() {
		// Only checks the key here; the SDK registers the app with the installed Weibo client.
		return appKey != null && appKey.length() > 0;
	}

	@Override
	public int getWeiboAppSupportAPI() {
		// A fixed level here; the SDK reads it from the installed Weibo app.
		return SUPPORT_API;
	}

	@Override
	public boolean isWeiboAppInstalled() {
		return true;
	}

	@Override
	public boolean sendRequest(Activity activity, BaseRequest request) {
		if (activity == null || request == null || !request.checkArgs()) {
			return false;
		}
		BaseResponse resp = new BaseResponse();
		resp.errCode = 0;
		resp.transaction = request.transaction;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Intent intent = new Intent(activity, activity.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(extras);
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
			WeiboAuthListener authListener) {
		if (activity == null || request == null || !request.checkArgs()) {
			return false;
		}
		if ((token == null || token.length() == 0) && authListener != null) {
			Bundle values = new Bundle();
			values.putString("uid", String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
			values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
			values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
			values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
			authListener.onComplete(values);
		}
		return sendRequest(activity, request);
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || handler == null) {
			return false;
		}
		BaseResponse resp = BaseResponse.fromBundle(intent.getExtras());
		if (resp == null) {
			return false;
		}
		handler.onResponse(resp);
		return true;
	}
}
