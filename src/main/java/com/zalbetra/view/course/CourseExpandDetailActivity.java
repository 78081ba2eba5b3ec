/*
 * Shows the HTML detail of one course extension in a WebView, with the title taken from the intent
 * extra "name". onCreate first configures the WebView, then requests the detail for the intent
 * extra "id" through SendRequest. The response's "list" value is rendered as the page; with no
 * response map, a fixed message is loaded instead.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;

import java.util.Map;

@ContentView(R.layout.activity_course_expand_detail)
public class CourseExpandDetailActivity extends Activity {
	
	@ViewInject(R.id.webView)
	private WebView mNewsdetailWebview;
	@ViewInject(R.id.top_title)
	private TextView title;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Settings and the WebViewClient are applied before the request, so they are in place when
		// content arrives.
		initWebView();
		title.setText(getIntent().getStringExtra("name"));
		id = getIntent().getStringExtra("id");
		getCourseExpandDetail();
	}

	
	@OnClick({R.id.top_back})
	public void onclick(View v)
	{
		switch(v.getId())
		{
		case R.id.top_back:
			finish();
			break;
		}
	}
	
	private void getCourseExpandDetail(){
		
		SendRequest.getCourseExpandDetail(this, id, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if (null!=map) {
					// The "list" entry is used as the whole HTML page, with no base URL.
					mNewsdetailWebview.loadDataWithBaseURL(null, map.get("list"), "text/html", "utf-8", null);
				}else{
					// This load passes its charset in the MIME type rather than as a separate
					// encoding argument.
					mNewsdetailWebview.loadData("\u00fb\ufffd\ufffd\ufffd\ufffd\u0635\ufffd\ufffd\ufffd\ufffd\ufffd", "text/html; charset=UTF-8", null);  
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void error(Throwable throwable) {
				
			}
		});
	}
	
	private void initWebView(){
	
		mNewsdetailWebview.getSettings().setJavaScriptEnabled(true);
		// This encoding only applies to content without a declared charset. Both loads here
		// declare UTF-8.
		mNewsdetailWebview.getSettings().setDefaultTextEncodingName("gbk");
		// SINGLE_COLUMN lays the page out to fit the view's width.
		mNewsdetailWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Block navigation away from the loaded content
		mNewsdetailWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
	}

}
