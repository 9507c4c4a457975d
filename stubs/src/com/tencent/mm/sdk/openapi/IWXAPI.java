// Stand-in for the WeChat SDK's IWXAPI, written for this project from the app's calls.
// The implementation from WXAPIFactory plays the WeChat app itself (no WeChat app or server).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {

	/** Records the app id; true when it is not empty. */
	boolean registerApp(String appId);

	/** Always true in the stand-in. */
	boolean isWXAppInstalled();

	/**
	 * Sends a request; the answer arrives at the app's wxapi.WXEntryActivity. false when the
	 * request is missing what it needs or of an unknown kind.
	 */
	boolean sendReq(BaseReq req);

	/**
	 * Reads the answer carried by the intent and hands it to handler.onResp; false when the intent
	 * holds none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
