/*
 * Receives WeChat SDK callbacks for login and sharing, and finishes itself after each result. An
 * auth success chains three requests: shouquan trades the code for an access_token and openid,
 * getinfo fetches the profile, and login posts it to the app server. A share result shows a toast.
 * On every path that ends the flow, a toast is shown and finish() is called.
 */
package com.quavanor.assistant.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.User_Bean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.DeviceInfoUtils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ShareUtils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pd_popup);

		// handleIntent passes the incoming SDK intent to onReq or onResp on this activity.
		App.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		switch (baseResp.getType()) {
		// Type 1 is an auth response.
		case 1:
			// 授权
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				// The cast holds because this branch handles only auth responses; code is the
				// one-time value that shouquan trades for tokens.
				SendAuth.Resp re = (SendAuth.Resp) baseResp;
				shouquan(re.code);
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToolUtils.showToast(WXEntryActivity.this, "授权取消~！");
				finish();
			} else {
				ToolUtils.showToast(WXEntryActivity.this, "授权失败~！");
				finish();
			}
			break;

		// Type 2 is a share response.
		case 2:
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				// On success ShareUtils.getShare runs first, and then the success toast is shown.
				ShareUtils.getShare(this);
				ToolUtils.showToast(WXEntryActivity.this, R.string.fenxiangchenggong);
				finish();
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToolUtils.showToast(WXEntryActivity.this, R.string.fenxiangquxiao);
				finish();
			} else {
				ToolUtils.showToast(WXEntryActivity.this, R.string.fenxiangshibai);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The reply must contain both access_token and openid; if either is missing, getString throws
	 * JSONException and the failure toast is shown.
	 */
	private void shouquan(String code) {
		String url = UrlUtils.getAccess_token(code);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ToolUtils.showToast(WXEntryActivity.this, "授权取消~！");
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String access_token = jsonObject.getString("access_token");
					String openid = jsonObject.getString("openid");
					getinfo(access_token, openid);
				} catch (JSONException e) {
					ToolUtils.showToast(WXEntryActivity.this, "授权失败~！");
					finish();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This uses the two-argument overload of UrlUtils.getAccess_token, which takes the token and
	 * the openid.
	 */
	private void getinfo(String access_token, String openid) {
		String url = UrlUtils.getAccess_token(access_token, openid);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ToolUtils.showToast(WXEntryActivity.this, "授权失败~！");
				finish();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("wx:" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String unionid = jsonObject.getString("unionid");
					String nickname = jsonObject.getString("nickname");
					String headimgurl = jsonObject.getString("headimgurl");
					// getInt throws JSONException if sex is missing or not numeric, so the whole
					// login fails in that case.
					int sex = jsonObject.getInt("sex");
					login(unionid, nickname, headimgurl, sex);
				} catch (JSONException e) {
					ToolUtils.showToast(WXEntryActivity.this, "授权失败~！");
					finish();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Profile fields are sent as a form POST together with the device, channel and SIM details and
	 * App.sign; bind_type and terrace_type are fixed values.
	 */
	private void login(String unionid, String nickname, String avatar, int sex) {
		String url = UrlUtils.getWxLogin();

		RequestParams params = new RequestParams();
		params.addBodyParameter("phone_code", ToolUtils.getImis(WXEntryActivity.this));
		params.addBodyParameter("oauth_token", unionid);
		params.addBodyParameter("bind_type", "1");
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("sex", sex + "");
		params.addBodyParameter("avatar", avatar);
		params.addBodyParameter("channel_code", ToolUtils.getqudao(this));
		params.addBodyParameter("terrace_type", "2");
		params.addBodyParameter("phone_sim", DeviceInfoUtils.getSIMCardInfo(WXEntryActivity.this));
		params.addBodyParameter("sign", App.sign);

		HttpManager.post(params, url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("wx:" + msg);
				ToolUtils.showToast(WXEntryActivity.this, R.string.denglushibai);
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("wx:" + responseInfo.result);
				User_Bean user_Bean = JsonUtils.getObject(responseInfo.result, User_Bean.class);
				if (user_Bean != null) {
					// On status "200" the parsed user and the raw JSON are stored through
					// App.setUserinfo_Bean, and Tuichu.getSingleton().destroy(1) is called before
					// finishing. Any other status shows the server's info text.
					if ("200".equals(user_Bean.getStatus())) {
						App.setUserinfo_Bean(user_Bean, responseInfo.result);
						ToolUtils.showToast(WXEntryActivity.this, R.string.dengluchenggong);
						Tuichu.getSingleton().destroy(1);
						finish();
					} else {
						ToolUtils.showToast(WXEntryActivity.this, user_Bean.getInfo());
						finish();
					}
				} else {
					ToolUtils.showToast(WXEntryActivity.this, R.string.denglushibai);
					finish();
				}
			}
		});

	}

}
