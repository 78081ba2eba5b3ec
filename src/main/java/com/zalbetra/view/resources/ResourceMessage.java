/*
 * Activity whose onCreate only calls the superclass, so it sets no content view and shows an empty
 * window.
 */
package com.zalbetra.view.resources;

import android.app.Activity;
import android.os.Bundle;

/**
 * 资源详情界面
 *
 */
public class ResourceMessage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
