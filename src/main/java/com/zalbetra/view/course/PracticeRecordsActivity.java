/*
 * Shows the current user's practice records for one exercise of a course. onCreate reads the two
 * ids from the intent and sends one request with them and the current user's id. The response is
 * parsed into a CourseStudy whose list field holds the records as a JSON array string. A
 * successful parse replaces recordList and sets a new adapter that reads that field directly.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 练习记录
 * 
 * 
 */
@ContentView(R.layout.practice_records)
public class PracticeRecordsActivity extends Activity {

	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.listView)
	private ListView listView;
	private String courseId;
	private String exId;
	private CourseStudy courseStudy;

	/**
	 * Starts empty so the adapter sees zero rows before any response.
	 */
	private List<CourseStudy> recordList = new ArrayList<CourseStudy>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		courseId = getIntent().getStringExtra("");
		exId = getIntent().getStringExtra("");
		top_title.setText("");
		getCourseStudyOneList();
	}

	private void getCourseStudyOneList() {
		// Util.getUser() must return a user here, since the call dereferences it at once.
		SendRequest.getCourseStudyOneList(this, courseId,  Util.getUser().getUserId(), exId, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> data) {
				if (data != null) {
					try {
						courseStudy = JSONObject.parseObject(data.get(""),CourseStudy.class);
						recordList = JSONArray.parseArray(courseStudy.getList(),CourseStudy.class);
						// parseArray can yield null for a missing list; an empty list keeps
						// getCount at zero instead of failing.
						if (recordList == null)
							recordList = new ArrayList<CourseStudy>();
						listView.setAdapter(new PracticeRecordsAdapter());
						// The adapter is still set, so an empty result shows an empty list
						// together with a toast.
						if(recordList.size()<1){
							Util.Toast(PracticeRecordsActivity.this, "");
						}
					} catch (Exception e) {
						Util.Toast(PracticeRecordsActivity.this, "");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void error(Throwable t) {
				Util.Toast(PracticeRecordsActivity.this, "");
			}
		});
	}

	class PracticeRecordsAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(PracticeRecordsActivity.this);

		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public Object getItem(int position) {
			return recordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_practice_records,
						null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			CourseStudy record = recordList.get(position);
			holder.cishu.setText(record.getExerciseNum());
			holder.defen.setText(record.getScore());
			// endTime must be a decimal string of epoch milliseconds; it becomes a Date formatted
			// by Util.getYmdhms.
			holder.cs_time.setText(Util.getYmdhms(new Date(Long.parseLong(record.getEndTime()))));
			return convertView;
		}

		class Holder {
			@ViewInject(R.id.defen)
			private TextView defen;
			@ViewInject(R.id.caozuo)
			private TextView caozuo;
			@ViewInject(R.id.cishu)
			private TextView cishu;
			@ViewInject(R.id.cs_time)
			private TextView cs_time;
		}
	}
}
