// Stand-in for the IWXAPI implementation of the WeChat SDK, written for this project from the
// app's calls. It plays the WeChat app: each request is answered at once by starting the app's
// <package>.wxapi.WXEntryActivity with the response in the intent's extras; no WeChat app or
// server is reached, and the auth code is a fresh random text.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

class StandInWXAPI implements IWXAPI {

	private static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

	private final Context context;

	StandInWXAPI(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		// Unlike the real SDK, nothing is registered with a WeChat app here.
		return appId != null && appId.length() > 0;
	}

	@Override
	public boolean isWXAppInstalled() {
		// The real SDK checks whether the WeChat app is installed on the device.
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || !req.checkArgs()) {
			return false;
		}
		BaseResp resp;
		int errCode = WXAPIFactory.takeNextErrCode();
		if (req instanceof SendAuth.Req) {
			SendAuth.Resp authResp = new SendAuth.Resp();
			authResp.state = ((SendAuth.Req) req).state;
			if (errCode == BaseResp.ErrCode.ERR_OK) {
				authResp.code = UUID.randomUUID().toString().replace("-", "");
			}
			resp = authResp;
		} else if (req instanceof SendMessageToWX.Req) {
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.errCode = errCode;
		resp.transaction = req.transaction;

		Bundle extras = new Bundle();
		resp.toBundle(extras);
		extras.putInt(KEY_COMMAND_TYPE, resp.getType());
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(extras);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null) {
			return false;
		}
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.containsKey(KEY_COMMAND_TYPE)) {
			return false;
		}
		BaseResp resp;
		switch (extras.getInt(KEY_COMMAND_TYPE)) {
		case SendAuth.TYPE:
			resp = new SendAuth.Resp();
			break;
		case SendMessageToWX.TYPE:
			resp = new SendMessageToWX.Resp();
			break;
		default:
			return false;
		}
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}
