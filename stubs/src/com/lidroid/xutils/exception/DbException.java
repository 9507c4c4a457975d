// Replacement for xUtils 2's com.lidroid.xutils.exception.DbException, written for this project from the app's calls.
package com.lidroid.xutils.exception;

/**
 * A failed database operation of DbUtils.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
