package com.zalbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;

import java.util.ArrayList;

/**
 * Thumbnails of the files picked for a new topic: the videos first, then the images. Both lists
 * are the caller's own, which changes them and notifies; the delete icon reports its position.
 */
public class BrokeCaptureAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> images;
	private ArrayList<String> videos;
	private OnDeleteIconClickListener listener;

	public BrokeCaptureAdapter(Context context, ArrayList<String> images, ArrayList<String> videos,
			OnDeleteIconClickListener listener) {
		this.context = context;
		this.images = images;
		this.videos = videos;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return videos.size() + images.size();
	}

	@Override
	public Object getItem(int position) {
		return position < videos.size() ? videos.get(position) : images.get(position - videos.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.griditem_broke_capture, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.video_icon.setVisibility(position < videos.size() ? View.VISIBLE : View.GONE);
		// Universal Image Loader draws a frame for a video file and the picture for an image
		ImageLoader.getInstance().displayImage("file://" + getItem(position), holder.image_icon,
				Util.getDisplayImageOptions(R.drawable.default_thumbnail_square));
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(position);
			}
		});
		return convertView;
	}

	class Holder {
		@ViewInject(R.id.image_icon)
		private ImageView image_icon;
		@ViewInject(R.id.video_icon)
		private ImageView video_icon;
		@ViewInject(R.id.delete)
		private ImageView delete;
	}

	public interface OnDeleteIconClickListener {
		void onClick(int position);
	}
}
