// Stand-in for the WeChat SDK's SendAuth, written for this project from the app's calls.
// The auth code in Resp is issued by the stand-in IWXAPI itself, not by WeChat's servers.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat login: Req asks for authorization, Resp carries the one-time code.
 */
public final class SendAuth {

	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public boolean checkArgs() {
			// Unlike the real SDK, no upper length limit is checked on scope or state.
			return scope != null && scope.length() > 0;
		}
	}

	public static class Resp extends BaseResp {
		private static final String KEY_CODE = "_wxapi_sendauth_resp_token";
		private static final String KEY_STATE = "_wxapi_sendauth_resp_state";

		public String code;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(KEY_CODE, code);
			bundle.putString(KEY_STATE, state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString(KEY_CODE);
			state = bundle.getString(KEY_STATE);
		}
	}
}
