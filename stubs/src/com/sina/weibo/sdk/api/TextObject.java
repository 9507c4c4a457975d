// Stand-in for the Weibo share SDK's TextObject, written for this project from the app's calls.
// It only holds the text; the stand-in share API posts nothing to Weibo.
package com.sina.weibo.sdk.api;

/**
 * Plain text in a Weibo message.
 */
public class TextObject extends BaseMediaObject {

	public String text;
}
