// Stand-in for the WeChat SDK's WXWebpageObject, written for this project from the app's calls.
// It only holds the link; the stand-in IWXAPI does not post it anywhere.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page link as the media of a WXMediaMessage.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}
}
