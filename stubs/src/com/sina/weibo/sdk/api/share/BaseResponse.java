// Stand-in for the Weibo share SDK's BaseResponse, written for this project from the app's calls.
// The stand-in share API makes it itself and carries it in an intent back to the sharing activity.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/**
 * The answer to a share: errCode 0 done, 1 cancelled, 2 failed.
 */
public class BaseResponse {

	private static final String KEY_ERR_CODE = "_weibo_resp_errcode";
	private static final String KEY_ERR_MSG = "_weibo_resp_errstr";
	private static final String KEY_TRANSACTION = "_weibo_transaction";

	public int errCode;
	public String errMsg;
	public String transaction;

	void toBundle(Bundle bundle) {
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_MSG, errMsg);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	/** The response carried by the extras, or null when they hold none. */
	static BaseResponse fromBundle(Bundle bundle) {
		if (bundle == null || !bundle.containsKey(KEY_ERR_CODE)) {
			return null;
		}
		BaseResponse resp = new BaseResponse();
		resp.errCode = bundle.getInt(KEY_ERR_CODE);
		resp.errMsg = bundle.getString(KEY_ERR_MSG);
		resp.transaction = bundle.getString(KEY_TRANSACTION);
		return resp;
	}
}
