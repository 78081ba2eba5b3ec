/*
 * Shows the sections of the course in the static courseid as a two-level list that leads to a
 * dialog of cells. getCourseList loads the sections and wraps each in a ThisCourseStudy. Tapping a
 * section toggles its tag between "1" and "2". On its first expand, getCourseStudyCell fetches and
 * caches the section's parts and cells. Tapping a part picks out the cells whose parentId matches
 * it and shows them through showCell. Tapping a cell there opens CourseStudyContentActivity. Set
 * courseid before the view is created.
 */
package com.zalbetra.view.course.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.ui.MyListView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.course.CourseStudyContentActivity;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseContentFragment extends Fragment {

	@ViewInject(R.id.listView1)
	private ListView listView1;

	public static String courseid = "";// 当前课程的ID

	/**
	 * The raw parsed sections, replaced on each load; rows are built from allCourseStudies, not
	 * read from here.
	 */
	private List<CourseStudy> courseStudies;

	/**
	 * One wrapper per section in the same order, so one position indexes both lists and the
	 * adapter rows.
	 */
	private List<ThisCourseStudy> allCourseStudies;

	/**
	 * Holds the most recent dialog; each showCell call overwrites it.
	 */
	private Dialog dialog;

	/**
	 * Per-section expand state plus the detail loaded for that section.
	 */
	class ThisCourseStudy {

		CourseStudy courseStudy;

		/**
		 * Stays null until the detail response has been parsed; the click handler treats null as
		 * not loaded yet.
		 */
		CourseStudy courseCellStudy;

		/**
		 * The section's parts, shown in the inner list while the section is expanded; empty until
		 * the detail arrives.
		 */
		List<CourseStudy> courseStudies = new ArrayList<CourseStudy>();

		/**
		 * Every cell of the section across all its parts; a part tap filters these by parentId.
		 */
		List<CourseStudy> cellCourseStudies = new ArrayList<CourseStudy>();

		/**
		 * "1" means collapsed and "2" means expanded; each section starts collapsed.
		 */
		String tag = "1";
	}

	public CourseContentFragment() {
		allCourseStudies = new ArrayList<ThisCourseStudy>();
		courseStudies = new ArrayList<CourseStudy>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_content_fragment,
				container, false);
		ViewUtils.inject(this, view);
		this.getCourseList();
		return view;
	}

	// 获取这门课程节列表
	public void getCourseList() {
		SendRequest.getCourseStudy(courseid, this.getActivity(),
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							try {
								courseStudies = JSONArray.parseArray(
										map.get("list"), CourseStudy.class);
								// Cleared before refilling so that a reload does not append
								// duplicate rows.
								allCourseStudies.clear();
								for (int i = 0; i < courseStudies.size(); i++) {
									ThisCourseStudy thisCourseStudy = new ThisCourseStudy();
									thisCourseStudy.courseStudy = courseStudies
											.get(i);
									allCourseStudies.add(thisCourseStudy);
								}
								// Kept in a field because the detail callback and the click
								// handlers call notifyDataSetChanged on it.
								courseStudyAdpter = new CourseStudyAdpter();
								listView1.setAdapter(courseStudyAdpter);
							} catch (Exception e) {
								Util.Toast(getActivity(), "");
							}
						} else {
							Util.Toast(getActivity(), "");
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void error(Throwable throwable) {
						Util.Toast(getActivity(), "");
					}
				});
	}

	private CourseStudyAdpter courseStudyAdpter;

	// 当节下面是单元获取单元详细内容
	public void getCourseStudyCell(String courseId, String parentId,
			final int postion) {
		// postion is the index in allCourseStudies where the results are stored; the response's
		// "list" is one object whose part and cell strings are each JSON arrays.
		SendRequest.getCourseStudyCell(this.getActivity(), courseId, parentId,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							try {
								CourseStudy courseStudy = JSONObject
										.parseObject(map.get("list"),
												CourseStudy.class);
								// Setting this marks the section as loaded, so later expands skip
								// the request.
								allCourseStudies.get(postion).courseCellStudy = courseStudy;
								allCourseStudies.get(postion).courseStudies = JSONArray
										.parseArray(courseStudy.getPart(),
												CourseStudy.class);
								allCourseStudies.get(postion).cellCourseStudies = JSONArray
										.parseArray(courseStudy.getCell(),
												CourseStudy.class);
								// Redraws so an expanded section now shows its parts in place of
								// the empty inner list.
								courseStudyAdpter.notifyDataSetChanged();
							} catch (Exception e) {
								// If parsing fails before courseCellStudy is set, it stays null
								// and the next expand requests again.
								Util.Toast(getActivity(), "");
							}
						} else {
							Util.Toast(getActivity(), "");
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void error(Throwable throwable) {
						Util.Toast(getActivity(), "");
					}
				});
	}

	class CourseStudyAdpter extends BaseAdapter {

		private LayoutInflater inflater;

		CourseStudyAdpter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return allCourseStudies.size();
		}

		@Override
		public Object getItem(int position) {
			return allCourseStudies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// Reused row views keep no holder here, so both views are looked up again on every
				// bind.
				convertView = inflater.inflate(R.layout.item_course_study, null);
			}
			final TextView name = (TextView) convertView
					.findViewById(R.id.name);
			MyListView list_view = (MyListView) convertView
					.findViewById(R.id.list_view);
			final CourseStudy courseStudy = allCourseStudies.get(position).courseStudy;
			name.setText(courseStudy.getName());
			// 标记为2时展开子列表，为1时折叠
			if (allCourseStudies.get(position).tag.equals("2")) {
				list_view.setVisibility(View.VISIBLE);
				// A new inner adapter on each bind; before the detail arrives this list is still
				// the initial empty one.
				list_view.setAdapter(new CourseStudyCellAdpter(
						allCourseStudies.get(position).courseStudies,
						allCourseStudies.get(position)));
			} else {
				list_view.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Collapsed: the first expand starts the detail request and a later one only
					// redraws from the cache; either way tag becomes "2" so the next redraw shows
					// the row expanded.
					if (allCourseStudies.get(position).tag.equals("1")) {
						if (allCourseStudies.get(position).courseCellStudy == null) {
							getCourseStudyCell(courseid, courseStudy.getId(),
									position);
						} else {
							courseStudyAdpter.notifyDataSetChanged();
						}
						allCourseStudies.get(position).tag = "2";
					} else {
						// Expanded: collapse it and redraw; the cached detail is kept for the next
						// expand.
						allCourseStudies.get(position).tag = "1";
						courseStudyAdpter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		class Holder {

			@ViewInject(R.id.name)
			private TextView name;

			@ViewInject(R.id.list_view)
			private MyListView list_view;

		}

	};

	class CourseStudyCellAdpter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<CourseStudy> list;

		/**
		 * The section wrapper, kept so a part tap can reach the section's cells.
		 */
		private ThisCourseStudy courseStudy;

		CourseStudyCellAdpter(List<CourseStudy> list, ThisCourseStudy courseStudy) {
			this.list = list;
			this.courseStudy = courseStudy;
			inflater = LayoutInflater.from(getActivity());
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_course_study_cell,
						null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						List<CourseStudy> list = new ArrayList<CourseStudy>();
						// Keeps each cell whose parentId equals the tapped part's id; for example,
						// with cells c1 (parent A), c2 (parent B) and c3 (parent A), tapping part
						// A shows [c1, c3].
						for (int i = 0; i < courseStudy.cellCourseStudies.size(); i++) {
							if (courseStudy.courseStudies.get(position).getId()
									.equals(courseStudy.cellCourseStudies
											.get(i).getParentId()))
								list.add(courseStudy.cellCourseStudies.get(i));
						}
						// Any exception while filtering or showing the dialog is ignored, and then
						// no dialog appears.
						showCell(list, courseStudy);
					} catch (Exception e) {
					}
				}
			});
			return convertView;
		}

		class Holder {

			@ViewInject(R.id.name)
			private TextView name;

		}
	};

	// 弹出层
	public void showCell(List<CourseStudy> list, ThisCourseStudy courseStudy) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				this.getActivity()).inflate(R.layout.dialog_course_cell, null);
		// A new dialog for each part tap, styled with CustomDialogStyle.
		dialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The dialog is shown before its window attributes are changed, and the width then becomes
		// four fifths of the screen width: 1080 px gives 1080 * 4 / 5 = 864 px in integer math.
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = width * 4 / 5;
		dialog.getWindow().setAttributes(lp);
		// The content view is set after sizing; the cell list inside it then gets the filtered
		// cells.
		dialog.getWindow().setContentView(layout);
		ListView listView = (ListView) layout.findViewById(R.id.listView1);
		listView.setAdapter(new CellAdapter(list, courseStudy));
	}

	// 弹出层adapter
	class CellAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<CourseStudy> list;

		private ThisCourseStudy courseStudy;

		CellAdapter(List<CourseStudy> list, ThisCourseStudy courseStudy) {
			this.list = list;
			this.courseStudy = courseStudy;
			inflater = LayoutInflater.from(CourseContentFragment.this
					.getActivity());
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CellHolder holder = null;
			if (convertView == null) {
				holder = new CellHolder();
				convertView = inflater.inflate(
						R.layout.itemdialog_course_cell, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (CellHolder) convertView.getTag();
			}
			// auType must be a numeric string, or parseInt throws here; 0 and 2 get the same icon,
			// and any value outside 0 to 5 leaves whatever icon the reused view last had.
			switch (Integer.parseInt(this.list.get(position).getAuType())) {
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
			holder.name.setText(this.list.get(position).getName());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the course id, the id of the section this cell belongs to, and the
					// cell's own id and name to the content screen.
					Intent intent = new Intent(
							CourseContentFragment.this.getActivity(),
							CourseStudyContentActivity.class);
					intent.putExtra("courseId", courseid);
					intent.putExtra("parentId", courseStudy.courseStudy.getId());
					intent.putExtra("", list.get(position).getId());
					intent.putExtra("title", list.get(position).getName());
					startActivity(intent);
				}
			});

			return convertView;

		}

		class CellHolder {
			@ViewInject(R.id.type)
			private ImageView type;

			@ViewInject(R.id.name)
			private TextView name;
		}
	}
}
