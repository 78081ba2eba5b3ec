/*
 * Binds each Resource with its name as text, its image path after Web.IMG_URL, and a ResourcesList
 * intent that carries the store id and name. The base class sets the tap listener from that
 * intent.
 */
package com.zalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.zalbetra.bean.Resource;
import com.zalbetra.view.R;
import com.zalbetra.view.resources.ResourcesList;
import com.zalbetra.web.Web;

import java.util.List;

/**
 * Recommended resource stores on the home page, three to a row; a tap opens the store's
 * resources.
 */
public class RecommendedResourcesAdapter extends ImageTextAdapter<Resource> {

	public RecommendedResourcesAdapter(Context context, List<Resource> resources, int width) {
		// Icons are square, a quarter of the given width each side; with integer division, 1080
		// gives 270 px.
		super(context, resources, R.layout.home_tjzy_item, width / 4);
	}

	@Override
	protected String getText(Resource item) {
		return item.getName();
	}

	@Override
	protected void showImage(ImageView view, Resource item) {
		displayImage(view, Web.IMG_URL + item.getImage());
	}

	@Override
	protected Intent getIntent(Resource item) {
		Intent intent = new Intent(context, ResourcesList.class);
		intent.putExtra("storeId", item.getId());
		intent.putExtra("title", item.getName());
		return intent;
	}
}
