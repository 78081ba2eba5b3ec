package com.lgx.custom.ui.library.view;

import java.util.Map;

/**
 * Stand-in for the in-house UI library's CustomCallBcak (working replacement): what a
 * CustomMyDialog reports.
 */
public interface CustomCallBcak {

	void customCallBack(Map<String, Object> value);

	void customCallBack();
}
