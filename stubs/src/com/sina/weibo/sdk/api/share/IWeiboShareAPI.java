// Stand-in for the Weibo share SDK's IWeiboShareAPI, written for this project from the app's calls.
// The implementation from WeiboShareSDK plays the Weibo app itself; nothing reaches Weibo.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * The app's handle on Weibo sharing.
 */
public interface IWeiboShareAPI {

	/** Records the app key given to WeiboShareSDK.createWeiboAPI. */
	boolean registerApp();

	/** The API level of the Weibo install; 10351 and up take multi-part messages. */
	int getWeiboAppSupportAPI();

	/** Always true in the stand-in. */
	boolean isWeiboAppInstalled();

	/**
	 * Shares through the Weibo app; the result comes back to the activity as a new intent, to be
	 * read with handleWeiboResponse.
	 */
	boolean sendRequest(Activity activity, BaseRequest request);

	/**
	 * Shares with web authorization: with an empty token the listener first gets a new one; the
	 * result comes back as in sendRequest(Activity, BaseRequest).
	 */
	boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
			WeiboAuthListener authListener);

	/** Hands the intent's share result to the handler; false when the intent holds none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
