// Stand-in for the WeChat SDK's IWXAPIEventHandler, written for this project from the app's calls.
// The stand-in IWXAPI.handleIntent calls onResp with the answer it wrote itself.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what handleIntent reads from WXEntryActivity's intent.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
