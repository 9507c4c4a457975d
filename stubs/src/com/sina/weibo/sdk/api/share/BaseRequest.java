// Stand-in for the Weibo share SDK's BaseRequest, written for this project from the app's calls.
// The stand-in share API answers every request itself; nothing reaches Weibo.
package com.sina.weibo.sdk.api.share;

/**
 * A request to the Weibo app; the transaction text is copied into the response.
 */
public abstract class BaseRequest {

	public String transaction;

	/** false when the request lacks a message; such a request is not sent. */
	abstract boolean checkArgs();
}
