// Replacement for xUtils 2's com.lidroid.xutils.exception.HttpException, written for this project from the app's calls.
package com.lidroid.xutils.exception;

/**
 * A failed request: a network error, or a reply whose status is not 2xx (then the exception code is
 * that status; 0 when there was no reply).
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause == null ? null : cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}

	/** The HTTP status of the reply, or 0 for a network error. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
