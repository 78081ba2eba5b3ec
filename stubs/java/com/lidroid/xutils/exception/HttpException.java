package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HttpException (working replacement): the checked exception of its HttpUtils calls.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
