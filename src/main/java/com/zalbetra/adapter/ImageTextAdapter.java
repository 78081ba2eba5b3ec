package com.zalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;

import java.util.List;

/**
 * Cells of an icon above a name (layouts with image_icon and name). A subclass gives the text and
 * the image of an item and, where the host list has no item listener, the screen a tap opens.
 */
public abstract class ImageTextAdapter<T> extends BaseListAdapter<T> {
	private int layout;
	private int imageSize;

	/**
	 * @param imageSize side of the square icon in px, or 0 to keep the layout's size
	 */
	protected ImageTextAdapter(Context context, List<T> list, int layout, int imageSize) {
		super(context, list);
		this.layout = layout;
		this.imageSize = imageSize;
	}

	protected abstract String getText(T item);

	protected abstract void showImage(ImageView view, T item);

	/**
	 * The screen a tap on the cell opens, or null when the host handles clicks.
	 */
	protected Intent getIntent(T item) {
		return null;
	}

	/**
	 * Loads a server image, with the square placeholder while loading or when it fails.
	 */
	protected void displayImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view, Util.getDisplayImageOptions(R.drawable.default_thumbnail_square));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			if (imageSize > 0) {
				holder.image_icon.getLayoutParams().width = imageSize;
				holder.image_icon.getLayoutParams().height = imageSize;
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final T item = list.get(position);
		holder.name.setText(getText(item));
		showImage(holder.image_icon, item);
		final Intent intent = getIntent(item);
		if (intent != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	static class Holder {
		@ViewInject(R.id.image_icon)
		private ImageView image_icon;
		@ViewInject(R.id.name)
		private TextView name;
	}
}
