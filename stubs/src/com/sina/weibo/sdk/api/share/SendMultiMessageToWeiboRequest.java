// Stand-in for the Weibo share SDK's SendMultiMessageToWeiboRequest, written for this project from
// the app's calls. The stand-in share API answers it itself; nothing reaches Weibo.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Shares a message with text and media.
 */
public class SendMultiMessageToWeiboRequest extends BaseRequest {

	public WeiboMultiMessage multiMessage;

	@Override
	boolean checkArgs() {
		return multiMessage != null && (multiMessage.textObject != null || multiMessage.mediaObject != null);
	}
}
