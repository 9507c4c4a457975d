// Stand-in for the Weibo share SDK's BaseMediaObject, written for this project from the app's
// calls. It only holds the content; the stand-in share API posts nothing to Weibo.
package com.sina.weibo.sdk.api;

/**
 * Common fields of the things a Weibo message can carry.
 */
public abstract class BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public byte[] thumbData;
	public String actionUrl;
}
