// Stand-in for the WeChat SDK's BaseReq, written for this project from the app's calls.
// No WeChat app is involved: the stand-in IWXAPI answers each request itself (see WXAPIFactory).
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat. The transaction text is copied into the matching response.
 */
public abstract class BaseReq {

	public String transaction;

	/** 1 for an auth request, 2 for a share request. */
	public abstract int getType();

	/** false when the request lacks what it needs; such a request is not sent. */
	public abstract boolean checkArgs();
}
