/*
 * Each row binds one Article from the list held by BaseListAdapter and reuses the recycled view's
 * holder. A new click listener is set on every bind, so a tap opens the article now at that
 * position, not the one the view first showed.
 */
package com.zalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.bean.Article;
import com.zalbetra.view.ArticleMessage;
import com.zalbetra.view.R;

import java.util.List;

/**
 * Article rows (title and time); a tap opens the article.
 */
public class ArticleAdapter extends BaseListAdapter<Article> {

	public ArticleAdapter(Context context, List<Article> articles) {
		super(context, articles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.article_item, null);
			holder = new Holder();
			// ViewUtils.inject fills the holder's @ViewInject fields from this row's views once,
			// when the row is inflated.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Article article = list.get(position);
		holder.title.setText(article.getTitle());
		// A null createTime shows as empty; otherwise every ".0" is removed, so "10:20:30.0" shows
		// as "10:20:30".
		holder.time.setText(article.getCreateTime() == null ? "" : article.getCreateTime().replace(".0", ""));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ArticleMessage reads the article id from "cid"
				Intent intent = new Intent(context, ArticleMessage.class);
				intent.putExtra("cid", article.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		@ViewInject(R.id.title)
		private TextView title;
		@ViewInject(R.id.time)
		private TextView time;
	}
}
