// Stand-in for the WeChat SDK's BaseResp, written for this project from the app's calls.
// The stand-in IWXAPI writes a response into an Intent for the app's WXEntryActivity and reads it
// back in handleIntent; nothing comes from a WeChat app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * The answer to a BaseReq. errCode is one of {@link ErrCode}; getType matches the request's type.
 */
public abstract class BaseResp {

	/** Result codes carried in errCode. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

	public int errCode;
	public String errStr;
	public String transaction;

	/** 1 for an auth response, 2 for a share response. */
	public abstract int getType();

	/** Writes this response's fields into the bundle. */
	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	/** Reads the fields written by toBundle. */
	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		errStr = bundle.getString(KEY_ERR_STR);
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
