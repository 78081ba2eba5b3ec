/*
 * Callback contract with one hook for a string map, one for a Throwable and one for finishing.
 */
package com.zalbetra.utils;

import java.util.Map;

public interface MyIAsynTask {
	public abstract void updateUI(Map<String,String> params);
	public abstract void error(Throwable t);
	public abstract void onFinish();
}
