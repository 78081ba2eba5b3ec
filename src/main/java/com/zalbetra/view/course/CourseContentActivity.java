/*
 * Displays one announcement whose title and HTML body both come in as Intent extras; nothing is
 * fetched, and the back button only closes the screen.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.view.R;

/**
 * An announcement: the "title" extra in the top bar and the "content" extra's HTML below.
 */
@ContentView(R.layout.activity_course_content)
public class CourseContentActivity extends Activity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText(getIntent().getStringExtra("title"));
		// The body is rendered as UTF-8 HTML with a null base URL, so relative links or image
		// paths inside it have no base to resolve against.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
	}

	@OnClick(R.id.top_back)
	public void onclick(View v) {
		finish();
	}
}
