/*
 * Lists the tests of a course and opens one when its row is tapped. When the view is created it
 * requests the test list for the static courseid; the callback parses the "list" JSON into
 * CourseStudy objects and installs a new adapter over them. Each row shows a test title, and a
 * click starts QuestionTestAvtivity with the course id and the chosen CourseStudy serialized back
 * to JSON.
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
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.course.QuestionTestAvtivity;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课堂———— 获取课程测验fragment
 */
public class QuestionTestFragment extends Fragment {
	/**
	 * Static and shared by every instance, it defaults to an empty string and is read when the
	 * view is created.
	 */
	public static String courseid = "";

	@ViewInject(R.id.listView1)
	private ListView listView;

	private List<CourseStudy> courseStudies = new ArrayList<CourseStudy>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.question_test_fragment, container,
				false);
		ViewUtils.inject(this, v);
		getCourseStudyTestList();
		return v;
	}

	// 获取课程测验列表
	public void getCourseStudyTestList() {
		SendRequest.getCourseStudyTestList(getActivity(),
				courseid, new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							// A parse failure, like a null map, is answered with a toast from
							// Util.Toast; the previous list and adapter are then left as they
							// were.
							try {
								courseStudies = JSONArray.parseArray(map.get("list"),
										CourseStudy.class);

								// A fresh adapter is set after each successful parse because
								// courseStudies is replaced by a new list rather than updated in
								// place.
								listView.setAdapter(new CourseStudyAdpter());
							} catch (Exception e) {
								Util.Toast(getActivity(),
										"");
							}
						} else {
							Util.Toast(getActivity(),
									"");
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

	class CourseStudyAdpter extends BaseAdapter {
		/**
		 * Created when the adapter is constructed, so it uses the activity the fragment is
		 * attached to at that moment.
		 */
		private LayoutInflater inflater = LayoutInflater.from(getActivity());// LayoutInflater的实例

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
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_course_study, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(courseStudies.get(position).getTitle());
			// The listener is set on every call, not only on inflation, so a recycled row opens
			// the test for its current position instead of the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), QuestionTestAvtivity.class);
					intent.putExtra("", courseid);
					// The item is serialized with fastjson under "test" so the started activity
					// can rebuild the CourseStudy from the string.
					intent.putExtra("test", JSONObject.toJSONString(courseStudies.get(position)));
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			@ViewInject(R.id.name)
			private TextView name;
		}

	}
}
