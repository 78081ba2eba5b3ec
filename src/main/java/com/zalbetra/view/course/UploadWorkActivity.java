/*
 * Lets a user write a text answer for one assignment and attach files to it. Files chosen in
 * SelectFileActivity are collected in fileInfos, which FileAdapter shows and lets the user remove.
 * On submit, each attached file becomes an UploadInfo record stored through UploadDAO, an upload
 * service is started, and then the text answer is sent through SendRequest; the screen closes only
 * when that request succeeds. The title, course id and work id come from the launching intent and
 * are attached to both the upload records and the text request.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.download.upload.library.upload.UploadDAO;
import com.base.download.upload.library.upload.UploadInfo;
import com.zalbetra.utils.LoadingProgress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.ui.MyListView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.selectfile.FileUtil;
import com.zalbetra.view.selectfile.SelectFileActivity;
import com.zalbetra.web.SendRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_upload_work)
public class UploadWorkActivity extends Activity {
	/** 标题 */
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.right_text)
	private TextView top_right;

	@ViewInject(R.id.listview)
	private MyListView listview;
	@ViewInject(R.id.work_edit)
	private EditText work_edit;

	private String title;
	private String courseid;
	private String workId;
	private FileAdapter fileAdapter;

	/**
	 * This is the single list that FileAdapter reads and modifies and that the submit step walks
	 * over; changes to it need notifyDataSetChanged to reach the screen.
	 */
	private List<FileInfo> fileInfos = new ArrayList<FileInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText("");
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("");
		title = getIntent().getStringExtra("title");
		courseid = getIntent().getStringExtra("courseId");
		workId = getIntent().getStringExtra("workId");
		fileAdapter = new FileAdapter();
		listview.setAdapter(fileAdapter);
	}

	@OnClick({ R.id.top_back, R.id.add_file, R.id.right_text })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:

			finish();
			break;
		case R.id.add_file:
			Intent intent = new Intent();
			intent.setClass(this, SelectFileActivity.class);
			// Request code 120 is the value onActivityResult matches to recognise the file
			// picker's result.
			startActivityForResult(intent, 120);
			break;
		case R.id.right_text:
			// Submission needs non-empty answer text, whether or not files are attached.
			if (Util.isNull(work_edit.getText().toString().trim())) {
				Util.Toast(UploadWorkActivity.this, "");
				return;
			}
			if ((fileInfos != null && fileInfos.size() > 0)) {
				for (int i = 0; i < fileInfos.size(); i++) {
					UploadInfo uploadInfo = new UploadInfo();
					// The four values are joined with commas into one message. For example, title
					// "T", workId "7", courseId "3" and userId "42" give "T,7,3,42".
					uploadInfo.setMessage(title + "," + workId + "," + courseid
							+ "," + Util.getUser().getUserId());
					// Each record starts with zero bytes sent and a total equal to the file's size
					// at submit time.
					uploadInfo.setNowLength(0L);
					uploadInfo.setFilePath(fileInfos.get(i).getFilePath());
					File file = new File(fileInfos.get(i).getFilePath());
					uploadInfo.setTotalLength(file.length());
					uploadInfo.setState(3);
					uploadInfo.setName(fileInfos.get(i).getFileName());
					UploadDAO.addUploadInfo(this, uploadInfo);
				}
				// The service is started only after every record has been stored, and the intent
				// names its action and this app's package.
				startService(new Intent("com.zalbetra.service.UploadService").setPackage(getPackageName()));

				// Both branches show the progress dialog and send the text answer. Files are only
				// queued, so the text request does not wait for the uploads.
				LoadingProgress.showProgressDialog(UploadWorkActivity.this,
						"");
				courseSudy13WorkSubmit();

			} else {
				LoadingProgress.showProgressDialog(UploadWorkActivity.this,
						"");
				courseSudy13WorkSubmit();
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 120:
			// no file was chosen
			if (data == null) {
				return;
			}
			FileInfo fileInfo = new FileInfo();
			// A path that is already in the list is ignored, so picking the same file twice adds
			// only one row.
			for (int i = 0; i < fileInfos.size(); i++) {
				if (fileInfos.get(i).getFilePath()
						.equals(data.getStringExtra("filePath"))) {
					return;
				}
			}
			fileInfo.setFilePath(data.getStringExtra("filePath"));
			fileInfo.setFileName(data.getStringExtra("fileName"));
			File file = new File(fileInfo.getFilePath());
			Log.v("UploadWorkActivity", "" + file.length());
			fileInfos.add(fileInfo);
			fileAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the path and display name returned by the file picker for one attached file.
	 */
	class FileInfo {
		private String filePath;
		private String fileName;

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

	}

	/** 作业提交 */
	private void courseSudy13WorkSubmit() {
		// Sends the user id, work id, course id and trimmed answer text.
		SendRequest.courseSudy13WorkSubmit(this, Util.getUser().getUserId(),
				workId, courseid, work_edit.getText().toString().trim(),
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> json) {
						if (json != null) {
							// Success means the response has a non-null "list" entry; only then is
							// a toast shown and the screen closed. Any other response leaves the
							// screen open with no message.
							if (json.get("list") != null) {

								Util.Toast(UploadWorkActivity.this, "");
								finish();
							}
						}
					}

					@Override
					public void onFinish() {
						// The progress dialog is hidden here, in onFinish, not in updateUI.
						LoadingProgress.hideProgressDialog();
					}

					@Override
					public void error(Throwable error) {

					}
				});
	}

	/**
	 * Reads fileInfos directly instead of keeping its own copy, so removals through the delete
	 * button and additions from the picker are both visible after notifyDataSetChanged.
	 */
	class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return fileInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(UploadWorkActivity.this)
						.inflate(R.layout.item_file, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// 格式化文件大小
			File file = new File(fileInfos.get(position).getFilePath());
			// The file's size is read from disk each time the row is drawn and shown after the
			// name.
			holder.name
					.setText(fileInfos.get(position).getFileName()
							+ "\t\t\t"
							+ FileUtil.formatFileSize(file
									.length()));

			// The listener captures the position at bind time. After a removal,
			// notifyDataSetChanged redraws the rows, so each remaining listener gets its new
			// position.
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fileInfos.remove(position);
					fileAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class Holder {
			@ViewInject(R.id.name)
			private TextView name;
			@ViewInject(R.id.delete)
			private ImageView delete;
		}
	}

}
