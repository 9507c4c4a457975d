// Stand-in for the WeChat SDK's WXAPIFactory, written for this project from the app's calls.
// The IWXAPI it makes answers every request as the WeChat app would, without WeChat: it starts the
// app's own wxapi.WXEntryActivity with the response. setNextErrCode lets a test play a user who
// cancels or refuses.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Makes the IWXAPI the app talks to.
 */
public final class WXAPIFactory {

	private static int nextErrCode = BaseResp.ErrCode.ERR_OK;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// Unlike the real factory, this ignores appId and checkSignature.
		return new StandInWXAPI(context);
	}

	/**
	 * Makes the next answer (to the next sendReq of any IWXAPI) carry this errCode, e.g.
	 * BaseResp.ErrCode.ERR_USER_CANCEL or ERR_AUTH_DENIED. Later answers are OK again.
	 */
	public static synchronized void setNextErrCode(int errCode) {
		nextErrCode = errCode;
	}

	/** Returns the errCode for the answer being made now and goes back to OK. */
	static synchronized int takeNextErrCode() {
		int errCode = nextErrCode;
		nextErrCode = BaseResp.ErrCode.ERR_OK;
		return errCode;
	}
}
