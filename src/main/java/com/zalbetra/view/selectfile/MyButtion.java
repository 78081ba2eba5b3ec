/*
 * LinearLayout subclass that adds no behaviour; its three constructors only forward to
 * LinearLayout so it can be built in code or inflated from XML.
 */
package com.zalbetra.view.selectfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 
 * 层内布局文件选中
 */
public class MyButtion extends LinearLayout {

	public MyButtion(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public MyButtion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyButtion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
