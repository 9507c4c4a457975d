// Stand-in for the QQ SDK's Tencent, written for this project from the app's calls.
// No QQ app or server: shareToQQ and shareToQzone answer the listener on the main thread with
// onComplete({"ret":0}), as a finished share would.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's handle on QQ sharing.
 */
public class Tencent {

	/** Extra of a result intent that carries the JSON answer read by handleResultData. */
	public static final String KEY_RESPONSE = "key_response";

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		// Unlike the real SDK, which uses the app id in its calls, this ignores appId and context.
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerDone(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerDone(listener);
	}

	/** Nothing is held, so there is nothing to release. */
	public void releaseResource() {
	}

	/**
	 * Reads the JSON answer in a result intent's KEY_RESPONSE extra and hands it to
	 * listener.onComplete; false when the intent holds none.
	 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (data == null || listener == null) {
			return false;
		}
		String response = data.getStringExtra(KEY_RESPONSE);
		if (response == null) {
			return false;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), response));
		}
		return true;
	}

	private static void answerDone(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					// put with a plain int does not fail
				}
				listener.onComplete(response);
			}
		});
	}
}
