package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils' HttpRequest (working replacement): only its HttpMethod names.
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
