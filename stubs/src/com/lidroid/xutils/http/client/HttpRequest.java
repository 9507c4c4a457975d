// Replacement for xUtils 2's com.lidroid.xutils.http.client.HttpRequest, written for this project from the app's calls:
// only its nested HttpMethod is used.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	/** The request methods the app sends. */
	public enum HttpMethod {
		/**
		 * xUtils also has PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
