/*
 * Shows resource stores as image-and-name grid cells, each image fetched from Web.IMG_URL joined
 * with the store's image path.
 */
package com.zalbetra.view.resources.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zalbetra.adapter.ImageTextAdapter;
import com.zalbetra.bean.ResourceStore;
import com.zalbetra.view.R;
import com.zalbetra.web.Web;

import java.util.List;

/**
 * Resource stores in a grid; ResourcesStoreList handles the taps.
 */
public class ResourcesStoreAdapter extends ImageTextAdapter<ResourceStore> {

	public ResourcesStoreAdapter(Context context, int width, List<ResourceStore> resourceStores) {
		// Hands a quarter of the width to the base adapter, e.g. 270 for a width of 1080.
		super(context, resourceStores, R.layout.home_tjzy_item, width / 4);
	}

	@Override
	protected String getText(ResourceStore item) {
		return item.getName();
	}

	@Override
	protected void showImage(ImageView view, ResourceStore item) {
		displayImage(view, Web.IMG_URL + item.getImage());
	}
}
