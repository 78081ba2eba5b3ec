/*
 * Loads the homework list of the course in the static courseid when the view is created and shows
 * each item's title. The response's "list" entry is parsed as a JSON array of CourseStudy. Tapping
 * an item opens HomeWorkMessageActivity with the course id, the item's id and title, and the
 * static imageUrl. Set courseid before onCreateView runs; imageUrl is read only when an item is
 * tapped.
 */
package com.zalbetra.view.course.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.course.HomeWorkMessageActivity;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeworkFragment extends Fragment {

	/**
	 * Static and passed unchanged to the detail screen as "image"; it is read at tap time, so it
	 * only has to be set before a tap.
	 */
	public static String imageUrl = "";

	public static String courseid = "";// 当前课程的ID

	@ViewInject(R.id.listView1)
	private ListView listView1;

	/**
	 * Replaced whole by each successful parse; the adapter reads this field directly on every
	 * call.
	 */
	private List<CourseStudy> courseStudies;

	public HomeworkFragment() {
		courseStudies = new ArrayList<CourseStudy>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.homework_fragment, container, false);
		// Injection has to run before the request so listView1 is set when the callback uses it.
		ViewUtils.inject(this, view);
		this.getCourseStudyHomeWorkList();
		return view;
	}

	// 获取作业列表
	public void getCourseStudyHomeWorkList() {
		SendRequest.getCourseStudyHomeWorkList(this.getActivity(), courseid,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							try {
								courseStudies = JSONArray.parseArray(
										map.get("list"), CourseStudy.class);
								// A fresh adapter for each load; if parsing throws, no adapter is
								// set and the previous rows stay.
								listView1.setAdapter(new HomeWorkAdpter());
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

					}
				});
	}

	class HomeWorkAdpter extends BaseAdapter {

		private LayoutInflater inflater;

		HomeWorkAdpter() {
			inflater = LayoutInflater.from(HomeworkFragment.this.getActivity());
		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				// Uses the same row layout as the course sections, with its name view showing the
				// homework title.
				convertView = inflater.inflate(R.layout.item_course_study, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Shows getTitle, not getName, because the homework items are listed by title.
			holder.name.setText(courseStudies.get(position).getTitle());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// All extras are read at tap time, from the current list and the static
					// fields.
					Intent intent = new Intent(HomeworkFragment.this
							.getActivity(), HomeWorkMessageActivity.class);
					intent.putExtra("courseId", courseid);
					intent.putExtra("workId", courseStudies.get(position)
							.getId());
					intent.putExtra("title", courseStudies.get(position)
							.getTitle());
					intent.putExtra("image", imageUrl);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {

			@ViewInject(R.id.name)
			private TextView name;

		}

	};

}
