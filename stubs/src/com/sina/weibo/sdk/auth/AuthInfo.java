// Stand-in for the Weibo SDK's AuthInfo, written for this project from the app's calls.
// It only holds the values; the stand-in share API does no web authorization against Weibo.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * App key, redirect URL and scope for web authorization.
 */
public class AuthInfo {

	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getScope() {
		return scope;
	}
}
