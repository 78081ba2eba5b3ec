/*
 * An empty subclass of the platform Activity that adds no fields or methods.
 */
package com.zalbetra.ui;

import android.app.Activity;

public class BaseActivity extends Activity{
}
