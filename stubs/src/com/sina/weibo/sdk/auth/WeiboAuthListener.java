// Stand-in for the Weibo SDK's WeiboAuthListener, written for this project from the app's calls.
// The stand-in share API calls onComplete with a token it issues itself.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Told how web authorization ended; onComplete gets the values Oauth2AccessToken.parseAccessToken
 * reads.
 */
public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
