// Stand-in for the Weibo share SDK's WebpageObject, written for this project from the app's calls.
// It only holds the link; the stand-in share API posts nothing to Weibo.
package com.sina.weibo.sdk.api;

/**
 * A web page link in a Weibo message; defaultText is shown with it.
 */
public class WebpageObject extends BaseMediaObject {

	public String defaultText;
}
