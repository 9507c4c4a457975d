// Stand-in for the Weibo share SDK's WeiboShareSDK, written for this project from the app's calls.
// The IWeiboShareAPI it makes answers every share as a finished one, without Weibo.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

/**
 * Makes the IWeiboShareAPI the app talks to.
 */
public final class WeiboShareSDK {

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInWeiboShareAPI(context, appKey);
	}
}
