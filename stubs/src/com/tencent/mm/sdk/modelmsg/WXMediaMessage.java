// Stand-in for the WeChat SDK's WXMediaMessage, written for this project from the app's calls.
// It only holds the message; the stand-in IWXAPI does not post it anywhere.
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared message: title, description, thumbnail bytes and one media object.
 */
public class WXMediaMessage {

	/** The content of a message, e.g. a WXWebpageObject. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
