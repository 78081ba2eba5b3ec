/*
 * Shows one article. onCreate requests the channel content for the intent's cid and parses the
 * reply's "list" field as a single Article. That article's HTML body goes into the web view, and
 * its title and creation time fill the header. The loading panel shown before the request is
 * hidden in onFinish.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.Article;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.web.Web;

import java.util.Map;

/**
 * @Title: 文章详情页
 */
public class ArticleMessage extends Activity {
	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	@ViewInject(R.id.time)
	private TextView time;
	/**
	 * Set only inside updateUI, from the latest reply.
	 */
	private Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_message);
		ViewUtils.inject(this);
		// Shown before the request starts; only onFinish hides it again.
		loading.setVisibility(View.VISIBLE);
		getArticleMessage();
	}

	/**
	 * 获取文章内容
	 */
	public void getArticleMessage() {
		Util.asynTask(this,
				Web.getChannelContent + "?cid="
						+ getIntent().getStringExtra("cid"),
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (!Util.isNull(map)) {
							if (!Util.isNull(map.get("list"))) {
								article = JSONObject.parseObject(
										map.get("list"), Article.class);
								// The body is passed in as an HTML string rather than fetched from
								// an address.
								webView.loadDataWithBaseURL("",
										article.getContent(),
										"text/html", "UTF-8", "");
								// replace removes every ".0" in the text, not just a trailing one,
								// so "12:30:45.0" becomes "12:30:45".
								time.setText(article.getCreateTime().replace(".0",""));
								top_title.setText(article.getTitle());
							}
						} else {
							Util.Toast(ArticleMessage.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						}
					}

					@Override
					public void error(Throwable msg) {
					}

					@Override
					public void onFinish() {
						loading.setVisibility(View.GONE);

					}
				});
	}

	@OnClick(R.id.top_back)
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

}
