package com.zalbetra.view.resources.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zalbetra.adapter.ImageTextAdapter;
import com.zalbetra.bean.RescoureBean;
import com.zalbetra.view.R;
import com.zalbetra.web.Web;

/**
 * Resources of a store, filled page by page through setList, in the order ResourcesList keeps
 * its own copy; ResourcesList handles the taps.
 */
public class ResourcesAdapter extends ImageTextAdapter<RescoureBean> {

	public ResourcesAdapter(Context context, int width) {
		super(context, null, R.layout.home_tjzy_item, width / 4);
	}

	@Override
	protected String getText(RescoureBean item) {
		return item.getTitle();
	}

	@Override
	protected void showImage(ImageView view, RescoureBean item) {
		displayImage(view, Web.IMG_URL + item.getImage());
	}
}
