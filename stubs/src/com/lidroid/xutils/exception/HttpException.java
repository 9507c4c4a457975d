// Replacement for xUtils 2's com.lidroid.xutils.exception.HttpException, written for this project from the app's calls.
package com.lidroid.xutils.exception;

/**
 * A failed request: a network error, or a reply whose status is not 2xx (then the message is the
 * reply's status text).
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * exceptionCode is dropped here; xUtils keeps it for getExceptionCode.
	 */
	public HttpException(int exceptionCode, String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause == null ? null : cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
