// Stand-in for the Weibo share SDK's WeiboMultiMessage, written for this project from the app's
// calls. It only holds the content; the stand-in share API posts nothing to Weibo.
package com.sina.weibo.sdk.api;

/**
 * A message with text and one media object.
 */
public class WeiboMultiMessage {

	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
