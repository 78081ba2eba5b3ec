/*
 * Lists the parts of a course and, on tap, opens a dialog of the cells under the tapped part.
 * getCourseStudyCell requests the course structure and parses its "list" entry into one
 * CourseStudy whose part and cell fields are themselves JSON arrays. The parts feed the main list,
 * and all cells are kept together in cellCourseStudies. Tapping a part filters the cells by
 * parentId and passes them to showCell. There, CellAdapter shows an icon per content type and
 * opens CourseStudyContentActivity for the tapped cell, passing along this screen's course and
 * parent identifiers.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.course_study_list)
public class CourseStudyList extends Activity {

	private String courseId;
	private CourseStudy courseStudy;
	@ViewInject(R.id.listView1)
	private ListView listView1;
	@ViewInject(R.id.top_title)
	private TextView title;
	/**
	 * Both lists are replaced wholesale by parseArray in updateUI, and they stay empty until then.
	 */
	private List<CourseStudy> courseStudies = new ArrayList<>();
	private List<CourseStudy> cellCourseStudies = new ArrayList<>();
	private String parentId;
	@ViewInject(R.id.loading)
	private LinearLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText(getIntent().getStringExtra("title"));
		courseId = getIntent().getStringExtra("courseId");
		parentId = getIntent().getStringExtra("parentId");
		getCourseStudyCell();
	}

	// 单击事件
	@OnClick({ R.id.top_back })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	class CourseStudyAdpter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater
				.from(CourseStudyList.this);

		@Override
		public int getCount() {
			return courseStudies.size();
		}

		@Override
		public Object getItem(int position) {
			return courseStudies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			Holder holder;
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.item_course_study_cell,
						null);
				holder = new Holder();
				ViewUtils.inject(holder, contentView);
				contentView.setTag(holder);
			} else {
				holder = (Holder) contentView.getTag();
			}

			holder.name.setText(courseStudies.get(position).getName());

			// A new listener is attached on every bind, so a recycled row always acts on its
			// current position.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						List<CourseStudy> tempLists = new ArrayList<>();

						// Linear scan over all cells on each tap. For example, part id "7"
						// collects every cell whose parentId is "7", in response order. Any
						// exception, such as a null id, is swallowed and no dialog appears.
						for (int i = 0; i < cellCourseStudies.size(); i++) {
							if (courseStudies.get(position).getId().equals(cellCourseStudies.get(i).getParentId())) {
								tempLists.add(cellCourseStudies.get(i));
							}
						}
						showCell(tempLists);
					} catch (Exception e) {

					}

				}
			});

			return contentView;
		}

		class Holder {
			@ViewInject(R.id.name)
			private TextView name;
		}

	}

	/**
	 * 获取课程单元
	 */
	public void getCourseStudyCell() {
		SendRequest.getCourseStudyCell(CourseStudyList.this, courseId, parentId,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							try {
								// Any exception while parsing ends in the toast, and no adapter is
								// set.
								courseStudy = JSONObject.parseObject(
										map.get("list"), CourseStudy.class);
								courseStudies = JSONArray.parseArray(
										courseStudy.getPart(), CourseStudy.class);
								cellCourseStudies = JSONArray.parseArray(
										courseStudy.getCell(), CourseStudy.class);
								// The adapter is set only after both lists are assigned, because
								// rows read courseStudies and taps read cellCourseStudies.
								listView1.setAdapter(new CourseStudyAdpter());
							} catch (Exception e) {
								Util.Toast(CourseStudyList.this, "");
							}

						}else{
							Util.Toast(CourseStudyList.this, "");
						}
					}

					@Override
					public void onFinish() {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void error(Throwable throwable) {
						Util.Toast(CourseStudyList.this, "");
						
					}
				});
	}

	/**
	 * Holds the most recent dialog. Each showCell call replaces the reference with a new dialog.
	 */
	private Dialog dialog;

	public void showCell(List<CourseStudy> list) {
		LinearLayout mAlertDialogLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.dialog_course_cell, null);
		dialog = new Dialog(this, R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The width is set on the shown dialog's window to four fifths of the screen. Integer
		// arithmetic multiplies first, so 1080 px gives 4320 / 5 = 864.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(mAlertDialogLayout);

		ListView listView = (ListView) mAlertDialogLayout
				.findViewById(R.id.listView1);
		listView.setAdapter(new CellAdapter(list));
	}

	class CellAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<CourseStudy> list;

		/**
		 * Keeps the caller's list as given, which is the list built by the tap in
		 * CourseStudyAdpter.
		 */
		CellAdapter(List<CourseStudy> list) {
			super();
			this.list = list;
			inflater = LayoutInflater.from(CourseStudyList.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			CellHolder holder;
			if (view == null) {
				holder = new CellHolder();
				view = inflater.inflate(R.layout.itemdialog_course_cell, null);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (CellHolder) view.getTag();
			}

			// parseInt throws NumberFormatException on a null or non-numeric auType. A number
			// outside 0 to 5 leaves a recycled row showing its previous icon.
			switch (Integer.parseInt(list.get(position).getAuType())) {
			case 0:
				holder.type.setImageResource(R.drawable.vodio);
				break;
			case 1:
				holder.type.setImageResource(R.drawable.ppt);
				break;
			case 2:
				holder.type.setImageResource(R.drawable.vodio);
				break;
			case 3:
				holder.type.setImageResource(R.drawable.duomeiti);
				break;
			case 4:
				holder.type.setImageResource(R.drawable.wangye);
				break;
			case 5:
				holder.type.setImageResource(R.drawable.audio);
				break;

			default:
				break;
			}

			holder.name.setText(list.get(position).getName());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CourseStudyList.this,
							CourseStudyContentActivity.class);
					// Passes this screen's course and parent identifiers, not the cell's own.
					intent.putExtra("courseId", courseId);
					intent.putExtra("parentId", parentId);
					// The cell id goes under the key that CourseStudyContentActivity reads into
					// auId, so both keys must match.
					intent.putExtra("", list.get(position).getId());
					intent.putExtra("title", list.get(position).getName());
					startActivity(intent);
				}
			});

			return view;
		}

		class CellHolder {
			@ViewInject(R.id.type)
			private ImageView type;
			@ViewInject(R.id.name)
			private TextView name;
		}
	}

}
