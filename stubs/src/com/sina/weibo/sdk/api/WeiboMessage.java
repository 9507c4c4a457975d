// Stand-in for the Weibo share SDK's WeiboMessage, written for this project from the app's calls.
// It only holds the content; the stand-in share API posts nothing to Weibo.
package com.sina.weibo.sdk.api;

/**
 * A message with a single media object, for Weibo installs too old for WeiboMultiMessage.
 */
public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
