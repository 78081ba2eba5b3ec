/*
 * Callback with two hooks, one taking a string-keyed map and one taking no arguments.
 */
package com.zalbetra.utils;

import java.util.Map;

public interface SelectCallBcak {
	void callBack(Map<String, Object> map);
	void callBack();
}
