/*
 * Binds each Column through ImageTextAdapter's template with the name as text, the image path
 * after Web.IMG_URL, and an ArticleList intent. Because an intent is returned, the base class sets
 * the cell's click listener.
 */
package com.zalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.zalbetra.bean.Column;
import com.zalbetra.view.ArticleList;
import com.zalbetra.view.R;
import com.zalbetra.web.Web;

import java.util.List;

/**
 * Channel cells: the home grid (home_tz_item) or, in mode 1, the campus channel grid
 * (channel_catalog_item). A tap opens the channel's article list.
 */
public class ChannelCatalogAdapter extends ImageTextAdapter<Column> {

	public ChannelCatalogAdapter(Context context, List<Column> columns) {
		this(context, columns, 0);
	}

	public ChannelCatalogAdapter(Context context, List<Column> columns, int mode) {
		// Any mode other than 1 uses home_tz_item, and the final 0 keeps the layout's icon size.
		super(context, columns, mode == 1 ? R.layout.channel_catalog_item : R.layout.home_tz_item, 0);
	}

	@Override
	protected String getText(Column item) {
		return item.getName();
	}

	@Override
	protected void showImage(ImageView view, Column item) {
		displayImage(view, Web.IMG_URL + item.getImage());
	}

	@Override
	protected Intent getIntent(Column item) {
		Intent intent = new Intent(context, ArticleList.class);
		intent.putExtra("title", item.getName());
		intent.putExtra("cid", item.getId());
		// istable and isreply are passed on unchanged from the Column.
		intent.putExtra("istable", item.getIstable());
		intent.putExtra("isreply", item.getIsreply());
		return intent;
	}
}
