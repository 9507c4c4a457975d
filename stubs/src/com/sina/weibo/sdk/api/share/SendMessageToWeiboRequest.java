// Stand-in for the Weibo share SDK's SendMessageToWeiboRequest, written for this project from the
// app's calls. The stand-in share API answers it itself; nothing reaches Weibo.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Shares a single-media message.
 */
public class SendMessageToWeiboRequest extends BaseRequest {

	public WeiboMessage message;

	@Override
	boolean checkArgs() {
		return message != null && message.mediaObject != null;
	}
}
