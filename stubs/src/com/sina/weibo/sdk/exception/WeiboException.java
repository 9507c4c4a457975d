// Stand-in for the Weibo SDK's WeiboException, written for this project from the app's calls.
package com.sina.weibo.sdk.exception;

/**
 * A failure in the Weibo flow.
 */
public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException() {
	}

	public WeiboException(String message) {
		super(message);
	}
}
