/*
 * Loads the announcements of the course in the static courseid when the view is created and lists
 * each one's title and creation time. The response's "list" entry is parsed into one
 * CourseAnnouncement, and its courseExpandList string is parsed again as the array of rows.
 * Tapping a row sends that announcement to the Handler given through setHandler, with what = 1.
 * Set courseid before onCreateView runs and set the handler before any row can be tapped.
 */
package com.zalbetra.view.course.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.CourseAnnouncement;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseAnnouncementFragment extends Fragment {

	@ViewInject(R.id.listView1)
	private ListView listView;

	/**
	 * Static, so every instance reads the same value; the request built in getCourseAnnouncements
	 * reads it when the view is created.
	 */
	public static String courseid = "";// 当前课程的ID

	/**
	 * Replaced whole by each successful parse; the adapter reads this field on every call, so it
	 * always shows the latest parsed list.
	 */
	private List<CourseAnnouncement> courseAnnouncements;

	/**
	 * Wrapper parsed from the response; only its courseExpandList string is used, as the source of
	 * the rows.
	 */
	private CourseAnnouncement courseAnnouncement;

	public CourseAnnouncementFragment() {
		courseAnnouncements = new ArrayList<CourseAnnouncement>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_announcement_fragment,
				container, false);
		// Fills the @ViewInject fields from the inflated view; this must come before the request
		// so listView is set when the callback uses it.
		ViewUtils.inject(this, view);
		this.getCourseAnnouncements();
		return view;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private Handler handler;

	public void getCourseAnnouncements() {
		RequestParams params = new RequestParams();
		// The only parameter sent is courseId, taken from the static field at call time.
		params.put("courseId", courseid);
		Util.asynTask(this.getActivity(), Web.course_study10, params,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if(map!=null){
							// A "list" entry that Util.isNull rejects is treated as no data, and
							// the response's "msg" is shown instead.
							if (!Util.isNull(map.get("list"))) {
								courseAnnouncement = JSONObject.parseObject(
										map.get("list"),
										CourseAnnouncement.class);
								try {
									// Second parse: the wrapper's courseExpandList is a JSON array
									// string, and each element becomes one row.
									courseAnnouncements = JSONArray
											.parseArray(
													courseAnnouncement
															.getCourseExpandList(),
													CourseAnnouncement.class);
									listView.setAdapter(new CourseAnnouncementAdapter());
								} catch (Exception e) {
									// On a parse failure the previous list and adapter stay in
									// place.
									Util.Toast(getActivity(), "");
								}
							} else {
								try {
									// Any exception while showing the message is only printed.
									Util.Toast(getActivity(), map.get("msg"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else{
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

	class CourseAnnouncementAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		CourseAnnouncementAdapter() {
			inflater = LayoutInflater.from(CourseAnnouncementFragment.this
					.getActivity());
		}

		@Override
		public int getCount() {
			return courseAnnouncements.size();
		}

		@Override
		public Object getItem(int position) {
			return courseAnnouncements.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Holder pattern: a recycled row keeps its Holder in its tag, so injection runs once
			// per inflated row view.
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.course_annoucement_item, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// String.replace removes every ".0", not only a trailing one; for example "12.05"
			// would become "125".
			holder.title.setText(courseAnnouncements.get(position).getTitle()
					+ "\n"
					+ courseAnnouncements.get(position).getCreateTime()
							.replace(".0", ""));

			// A fresh listener on each bind, so the captured position matches the row now shown in
			// this reused view.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.obj = courseAnnouncements.get(position);
					// The receiver tells this message apart by what = 1; obj carries the tapped
					// CourseAnnouncement.
					message.what = 1;
					handler.sendMessage(message);
				}
			});

			return convertView;
		}

		class Holder {

			@ViewInject(R.id.title)
			private TextView title;// 课程公告的标题

		}
	};

}
