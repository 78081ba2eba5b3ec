/*
 * Shows the downloads held by the shared DownloadManager in a ListView and redraws the rows
 * whenever the manager reports a change. onCreateView injects the views, gets the manager from
 * DownloadService and wires up the adapter and the tap handler. onResume registers a change
 * listener that refreshes the adapter, and onPause clears it, so updates reach the list only while
 * the screen is resumed. Each row reads its DownloadInfo by position, derives a percentage and a
 * label from its state, and passes stop, resume and remove clicks back to the manager. Tapping a
 * finished download opens its file in an app chosen by MIME type.
 */
package com.zalbetra.down;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;

import java.io.File;

/**
 * The downloads list (a Fragment, whatever its name says): each download's name, progress, a
 * stop/resume button and a remove button; a finished download opens its file when tapped.
 */
public class DownloadListActivity extends Fragment {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null before that call.
	 */
	@ViewInject(R.id.listView)
	private ListView listView;
	/**
	 * Set as the list's empty view, so it is shown only while the adapter reports zero downloads.
	 */
	@ViewInject(R.id.no_message)
	private TextView no_message;
	/**
	 * Fetched once per view creation; the adapter and all the click handlers share this one
	 * instance.
	 */
	private DownloadManager downloadManager;
	private DownloadListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.download_list, container, false);
		ViewUtils.inject(this, v);
		downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
		adapter = new DownloadListAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(no_message);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position maps straight to the manager's list index, the same mapping getItem
				// uses; only SUCCESS opens a file, and taps on rows in any other state do nothing.
				DownloadInfo info = downloadManager.getDownloadInfo(position);
				if (info.getState() == DownloadInfo.SUCCESS) {
					open(new File(info.getFileSavePath()));
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener only notifies the adapter; when it runs is up to the manager.
		downloadManager.setChangeListener(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		// Refreshes once right away as well, because changes made while paused had no listener to
		// report them.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// Cleared before pausing so the manager stops notifying this adapter while the fragment is
		// not resumed.
		downloadManager.setChangeListener(null);
		super.onPause();
	}

	private void open(File file) {
		// The extension is taken from the file URI and lower-cased so the MIME lookup matches;
		// report.PDF gives pdf, which maps to application/pdf.
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// Needed so the viewer starts in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app handles the intent the error is not rethrown; the file's name is passed
			// to Util.Toast instead.
			Util.Toast(getActivity(), file.getName());
		}
	}

	/**
	 * The name to show: the download's own file name, else from its message a homework's
	 * fileName or a resource's level, description or file path, else the saved file's name.
	 */
	private String getName(DownloadInfo info) {
		if (!TextUtils.isEmpty(info.getFileName())) {
			return info.getFileName();
		}
		try {
			// Any exception from parsing or reading the message is caught below and leads to the
			// saved file's name.
			JSONObject message = JSONObject.parseObject(info.getMessage());
			// Keys are tried in this order and the first non-empty one wins; only its last path
			// segment is returned, so "docs/notes/b.mp4" gives "b.mp4".
			for (String key : new String[] { "fileName", "level", "description", "filePath" }) {
				String value = message.getString(key);
				if (!TextUtils.isEmpty(value)) {
					return new File(value).getName();
				}
			}
		} catch (Exception e) {
			Log.v("DownloadListActivity", "no name in the message of " + info.getFileSavePath());
		}
		// Reached when the file name is empty and either no key has a value or reading the message
		// failed.
		return new File(info.getFileSavePath()).getName();
	}

	class DownloadListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read live from the manager, so each notifyDataSetChanged picks up
			// downloads that were added or removed.
			return downloadManager.getDownloadInfoListCount();
		}

		@Override
		public Object getItem(int position) {
			return downloadManager.getDownloadInfo(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so the ids of later rows shift when an earlier
			// download is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new view is inflated and injected only when no old one is
			// offered, and its Holder is kept in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.download_item, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Declared final so the click listeners below capture this row's DownloadInfo; a
			// recycled row gets new listeners on every bind.
			final DownloadInfo info = downloadManager.getDownloadInfo(position);
			holder.download_name.setText(getName(info));
			// Guarded against a length of zero or less; progress 300 of fileLength 1200 gives 300
			// * 100 / 1200 = 25, and multiplying before dividing keeps integer division from
			// dropping the result to 0 early.
			int percent = info.getFileLength() > 0 ? (int) (info.getProgress() * 100 / info.getFileLength()) : 0;
			holder.download_pb.setProgress(percent);
			holder.download_progress_text.setText(percent + "%");
			// The percentage text set above is replaced for FAILURE and in the default branch,
			// which covers SUCCESS and any code outside 0 to 4.
			switch (info.getState()) {
			case DownloadInfo.WAITING:
			case DownloadInfo.LOADING:
				holder.download_state_btn.setVisibility(View.VISIBLE);
				holder.download_state_btn.setText("Stop");
				break;
			case DownloadInfo.STOPPED:
			case DownloadInfo.FAILURE:
				holder.download_state_btn.setVisibility(View.VISIBLE);
				holder.download_state_btn.setText("Resume");
				// STOPPED keeps its percentage, while FAILURE replaces it with Failed.
				if (info.getState() == DownloadInfo.FAILURE) {
					holder.download_progress_text.setText("Failed");
				}
				break;
			default:
				holder.download_state_btn.setVisibility(View.GONE);
				holder.download_progress_text.setText("Done");
				break;
			}
			holder.download_state_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The state is read when the button is clicked, not when the row was
						// bound, so the button acts on this object's current state even if the row
						// has not been redrawn.
						if (info.getState() == DownloadInfo.WAITING || info.getState() == DownloadInfo.LOADING) {
							downloadManager.stopDownload(info);
						} else {
							// Any state other than WAITING or LOADING takes this branch.
							downloadManager.resumeDownload(info);
						}
					} catch (DbException e) {
						// A database error is only logged, and nothing is shown to the user.
						Log.e("DownloadListActivity", "cannot change the download", e);
					}
				}
			});
			holder.download_remove_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// No refresh happens here; the list updates through the manager's change
						// listener or on the next resume.
						downloadManager.removeDownload(info);
					} catch (DbException e) {
						Log.e("DownloadListActivity", "cannot remove the download", e);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's five views so getView does not look them up again on every bind;
	 * ViewUtils.inject fills the fields.
	 */
	class Holder {
		@ViewInject(R.id.download_name)
		private TextView download_name;
		@ViewInject(R.id.download_pb)
		private ProgressBar download_pb;
		@ViewInject(R.id.download_progress_text)
		private TextView download_progress_text;
		@ViewInject(R.id.download_state_btn)
		private TextView download_state_btn;
		@ViewInject(R.id.download_remove_btn)
		private TextView download_remove_btn;
	}
}
