package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' DbException (working replacement): the checked exception of its DbUtils calls.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
