// Stand-in for the Weibo share SDK's IWeiboHandler, written for this project from the app's calls.
// The stand-in share API calls Response.onResponse from handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

/**
 * Callbacks of the Weibo share flow.
 */
public interface IWeiboHandler {

	/** Told how a share ended. */
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
