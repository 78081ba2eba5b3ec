package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for xUtils' RequestParams (working replacement): the text and file parts of a body
 * that HttpUtils.send posts.
 */
public class RequestParams {

	private final Map<String, String> strings = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		strings.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	public Map<String, String> getStrings() {
		return strings;
	}

	public Map<String, File> getFiles() {
		return files;
	}
}
