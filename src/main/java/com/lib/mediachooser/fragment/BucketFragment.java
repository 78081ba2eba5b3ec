package com.lib.mediachooser.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.mediachooser.MediaChooserConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab of the media chooser: the folders of the device's images or videos (from the media
 * store), then the files of the folder tapped, which are picked and unpicked by tapping, up to
 * the limit. The host's done button, shown while anything is picked, broadcasts the picks of
 * every tab (ArrayList extra "list" on each tab's action) and closes the chooser.
 */
abstract class BucketFragment extends Fragment {
	private GridView gridView;
	private TextView bucketTitle;
	/** folder name to its files, newest first */
	private Map<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
	private List<String> bucketNames = new ArrayList<String>();
	/** the files of the open folder, or null while the folders show */
	private List<String> files;
	private ArrayList<String> selected = new ArrayList<String>();
	private MediaAdapter adapter = new MediaAdapter();
	private int cellSize;
	/** the images tab, else the videos tab */
	private boolean image;

	BucketFragment(boolean image) {
		this.image = image;
	}

	/** the broadcast action of this tab's picks */
	private String getAction() {
		return image ? "lNc_imageSelectedAction" : "lNc_videoSelectedAction";
	}

	private int getLimit() {
		return image ? MediaChooserConstants.selectionImageLimit : MediaChooserConstants.selectionVideoLimit;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
		gridView = (GridView) v.findViewById(R.id.gridView);
		bucketTitle = (TextView) v.findViewById(R.id.bucket_title);
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		loadBuckets();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (files == null) {
					openBucket(bucketNames.get(position));
				} else {
					toggle(files.get(position));
				}
			}
		});
		bucketTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBucket(null);
			}
		});
		openBucket(null);
		return v;
	}

	private void loadBuckets() {
		Uri uri = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = getActivity().getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String bucket = cursor.getString(1) == null ? "" : cursor.getString(1);
			List<String> paths = buckets.get(bucket);
			if (paths == null) {
				paths = new ArrayList<String>();
				buckets.put(bucket, paths);
				bucketNames.add(bucket);
			}
			paths.add(cursor.getString(0));
		}
		cursor.close();
	}

	/**
	 * Shows the files of the named folder, or the folders for null.
	 */
	private void openBucket(String bucket) {
		files = bucket == null ? null : buckets.get(bucket);
		bucketTitle.setVisibility(bucket == null ? View.GONE : View.VISIBLE);
		bucketTitle.setText(bucket);
		adapter.notifyDataSetChanged();
	}

	private void toggle(String path) {
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() < getLimit()) {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		updateDone();
	}

	/**
	 * The done button keeps, as its tag, the picks of every tab by action.
	 */
	@SuppressWarnings("unchecked")
	private void updateDone() {
		TextView done = (TextView) getActivity().findViewById(R.id.footerbar_add_text);
		if (done.getTag() == null) {
			done.setTag(new LinkedHashMap<String, ArrayList<String>>());
		}
		final Map<String, ArrayList<String>> picks = (Map<String, ArrayList<String>>) done.getTag();
		picks.put(getAction(), selected);
		int count = 0;
		for (ArrayList<String> paths : picks.values()) {
			count += paths.size();
		}
		done.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		done.setText(MediaChooserConstants.showSelectedNum ? "Done (" + count + ")" : "Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Map.Entry<String, ArrayList<String>> entry : picks.entrySet()) {
					if (!entry.getValue().isEmpty()) {
						Intent intent = new Intent(entry.getKey());
						intent.putStringArrayListExtra("list", entry.getValue());
						getActivity().sendBroadcast(intent);
					}
				}
				getActivity().finish();
			}
		});
	}

	class MediaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files == null ? bucketNames.size() : files.size();
		}

		@Override
		public Object getItem(int position) {
			return files == null ? bucketNames.get(position) : files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return files == null ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(files == null
						? R.layout.view_grid_bucket_item_media_chooser : R.layout.view_grid_item_media_chooser, null);
				ImageView image = (ImageView) convertView.findViewById(R.id.image_icon);
				image.getLayoutParams().width = cellSize;
				image.getLayoutParams().height = cellSize;
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image_icon);
			String path;
			if (files == null) {
				List<String> paths = buckets.get(bucketNames.get(position));
				path = paths.get(0);
				((TextView) convertView.findViewById(R.id.name)).setText(bucketNames.get(position));
				((TextView) convertView.findViewById(R.id.number)).setText(String.valueOf(paths.size()));
			} else {
				path = files.get(position);
				convertView.findViewById(R.id.media_check).setVisibility(
						selected.contains(path) ? View.VISIBLE : View.GONE);
			}
			// Universal Image Loader draws a frame for a video file
			ImageLoader.getInstance().displayImage("file://" + path, image,
					Util.getDisplayImageOptions(R.drawable.default_thumbnail_square));
			return convertView;
		}
	}
}
