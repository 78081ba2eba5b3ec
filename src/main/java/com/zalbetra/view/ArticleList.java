/*
 * Shows the articles of one channel. Each onResume requests the channel list using the cid,
 * istable and isreply extras from the launching intent. The reply's "list" field is parsed as a
 * JSON array of Article and bound through a new ArticleAdapter. The loading panel stays visible
 * until onFinish hides it, and the back button closes the screen.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.adapter.ArticleAdapter;
import com.zalbetra.bean.Article;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Title: 文章列表页
 */
public class ArticleList extends Activity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.listView1)
	private ListView listView1;
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	/**
	 * Replaced, not appended to, on each reply that carries a list.
	 */
	private List<Article> articles = new ArrayList<Article>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list);
		ViewUtils.inject(this);
		top_title.setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate refetches the list every time the screen comes
		// back to the foreground.
		getArticle();
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取文章列表
	 */
	public void getArticle() {
		// A missing extra is concatenated as the text "null", so cid "5" with no other extras
		// gives "?cid=5&istable=null&isreply=null".
		Util.asynTask(this, Web.getChannelList+"?cid="+getIntent().getStringExtra("cid")+
				"&istable="+getIntent().getStringExtra("istable")+
				"&isreply="+getIntent().getStringExtra("isreply") ,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (!Util.isNull(map)) {
							// An empty list field leaves any earlier adapter in place.
							if (!Util.isNull(map.get("list"))) {
								articles = JSONArray.parseArray(map.get("list"),
										Article.class);
								listView1.setAdapter(new ArticleAdapter(
										ArticleList.this, articles));
							}
						} else {
							Util.Toast(ArticleList.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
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
