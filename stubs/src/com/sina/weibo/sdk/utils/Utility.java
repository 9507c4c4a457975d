// Stand-in for the Weibo SDK's Utility, written for this project from the app's calls.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Helpers for building Weibo messages.
 */
public final class Utility {

	private Utility() {
	}

	/** A new unique id for a media object. */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
