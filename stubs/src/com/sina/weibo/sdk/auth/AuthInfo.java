// Stand-in for the Weibo SDK's AuthInfo, written for this project from the app's calls.
// The stand-in share API does no web authorization against Weibo, so it keeps nothing.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * App key, redirect URL and scope for web authorization.
 */
public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
