/*
 * Browses external storage from its root, one folder at a time: show() rebuilds the shared files
 * list for a folder and the inner adapter renders straight from that list. Tapping a folder
 * descends, the ".." row and the back key climb one level, and tapping a file returns it to the
 * caller. The root is the ceiling: no parent row is added there and back is not intercepted.
 */
package com.zalbetra.view.selectfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.zalbetra.adapter.BaseListAdapter;
import com.zalbetra.view.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a file from external storage: folders open, a file is returned as the extras "filePath"
 * and "fileName". Cancel, or back at the top folder, returns no Intent.
 */
@ContentView(R.layout.local_file_dialog)
public class SelectFileActivity extends Activity {
	@ViewInject(R.id.file_path)
	private TextView file_path;
	@ViewInject(R.id.listView)
	private ListView listView;
	private File root;
	private File current;
	/** the entries of current; the parent comes first below the top folder */
	private List<File> files = new ArrayList<File>();
	/**
	 * getView reads files directly, so show() must refill that same list in place rather than
	 * assign a new one.
	 */
	private FileAdapter adapter = new FileAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		root = Environment.getExternalStorageDirectory();
		listView.setAdapter(adapter);
		show(root);
	}

	private void show(File folder) {
		current = folder;
		file_path.setText(folder.getAbsolutePath());
		files.clear();
		// listFiles returns null for a folder that cannot be read, which leaves an empty listing
		// instead of failing.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (!child.isHidden()) {
					files.add(child);
				}
			}
		}
		// folders first, each group by name
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Mixed pairs are decided by type alone, so names are compared only inside the
				// folder group or the file group; e.g. folder "zeta" sorts before file "alpha".
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		if (!folder.equals(root)) {
			// Added after sorting so the parent stays first; getView relies on position 0 being
			// the parent whenever current is not root.
			files.add(0, folder.getParentFile());
		}
		adapter.notifyDataSetChanged();
		// Returns to the top so a new folder does not open at the previous folder's scroll offset.
		listView.setSelection(0);
	}

	@OnItemClick(R.id.listView)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = files.get(position);
		// The parent row is a directory too, so tapping ".." goes through the same show() call.
		if (file.isDirectory()) {
			show(file);
			return;
		}
		Intent data = new Intent();
		data.putExtra("filePath", file.getAbsolutePath());
		data.putExtra("fileName", file.getName());
		setResult(RESULT_OK, data);
		finish();
	}

	@OnClick(R.id.file_cancel)
	public void onclick(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below the root, back climbs one level and consumes the key; at the root it falls through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !current.equals(root)) {
			show(current.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class FileAdapter extends BaseListAdapter<File> {

		FileAdapter() {
			super(SelectFileActivity.this, files);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectFileActivity.this).inflate(R.layout.local_file_list_item, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			File file = files.get(position);
			// The parent row is recognised by position, not by the file, so it keeps the up icon
			// and ".." label; every branch sets all three views so a recycled row shows nothing
			// stale.
			if (position == 0 && !current.equals(root)) {
				holder.image_icon.setImageResource(R.drawable.folder_up);
				holder.name.setText("..");
				holder.message.setText("");
			} else if (file.isDirectory()) {
				holder.image_icon.setImageResource(R.drawable.folder);
				holder.name.setText(file.getName());
				holder.message.setText("");
			} else {
				holder.image_icon.setImageResource(R.drawable.file);
				holder.name.setText(file.getName());
				holder.message.setText(FileUtil.formatFileSize(file.length()));
			}
			return convertView;
		}
	}

	class Holder {
		@ViewInject(R.id.image_icon)
		private ImageView image_icon;
		@ViewInject(R.id.name)
		private TextView name;
		@ViewInject(R.id.message)
		private TextView message;
	}
}
