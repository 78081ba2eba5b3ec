package com.dylan.common.webview;

/**
 * Plain stand-in for WebViewController: the app only declares a field of this type.
 */
public class WebViewController {
}
