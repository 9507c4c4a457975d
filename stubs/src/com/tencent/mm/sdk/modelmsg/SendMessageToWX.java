// Stand-in for the WeChat SDK's SendMessageToWX, written for this project from the app's calls.
// Nothing is posted to WeChat: the stand-in IWXAPI answers the share itself.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Sharing a message to a chat (WXSceneSession) or to the timeline (WXSceneTimeline).
 */
public final class SendMessageToWX {

	public static final int TYPE = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public boolean checkArgs() {
			// The real SDK also rejects an oversized thumbData, title or description.
			return message != null && message.mediaObject != null;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return TYPE;
		}
	}
}
