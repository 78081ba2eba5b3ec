package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' ResponseInfo (working replacement): the result of a request (the body
 * text, or the downloaded file) and its status code.
 */
public class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return statusCode + " " + result;
	}
}
