/*
 * Two-tab screen listing the user's courses from the server and the courses collected into the
 * local database. onCreate injects the views, opens the DbUtils handle, shows the list and
 * requests the current user's courses. Each tab click first resets both tabs through
 * changeTextColorAndBackGroundColor and then highlights the chosen one. The first tab reuses the
 * cached couresList or fetches again; the second reads every CollectCourse row and parses its
 * stored JSON message back into a Course. Both tabs share one listview and one empty-state view,
 * so each click makes the list visible again before loading.
 */
package com.zalbetra.view.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.adapter.RecommendedCourseAdapter;
import com.zalbetra.bean.CollectCourse;
import com.zalbetra.bean.Course;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述： 我的课程列表 <br/>
 *
 */
@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_my_course_list)
public class MyCourseListActivity extends Activity {
	@ViewInject(R.id.listview)
	private ListView listview;

	@ViewInject(R.id.no_message_re)
	private RelativeLayout no_message_re;

	@ViewInject(R.id.no_message)
	private TextView no_message;
	// 数据库
	private DbUtils dbUtils;

	@ViewInject(R.id.top_title)
	private TextView title;

	// 我的课程标签
	@ViewInject(R.id.yiping_zuye)
	private TextView yiping_zuoye;
	@ViewInject(R.id.yiping_zuye_lin)
	private LinearLayout yiping_zuye_lin;
	// 收藏课程标签
	@ViewInject(R.id.keping_zuoye)
	private TextView keping_zuoye;
	@ViewInject(R.id.keping_zuoye_lin)
	private LinearLayout keping_zuoye_lin;
	// 提示正在加载
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	// 课程列表
	private List<Course> couresList = new ArrayList<Course>();
	/**
	 * Rows read from the local database; each row carries a Course serialized as JSON in its
	 * message.
	 */
	private List<CollectCourse> collectCourses = new ArrayList<CollectCourse>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("");
		// The database handle must exist before getCollectCourse runs, which happens only after a
		// tab click.
		dbUtils = DbUtils.create(this);
		no_message_re.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		getUserCourseList();
	}

	/**
	 * 获取本地数据
	 */
	public void getCollectCourse() {
		try {
			collectCourses = dbUtils.findAll(CollectCourse.class);
			// findAll can give null as well as an empty list; both lead to the empty-state view.
			if (collectCourses != null && collectCourses.size() > 0) {
				List<Course> list = new ArrayList<Course>();
				for (CollectCourse c : collectCourses) {
					// Builds a fresh list from the stored JSON, leaving couresList untouched so
					// the first tab still holds the server data.
					Course course = JSONObject.parseObject(c.getMessage(),
							Course.class);
					list.add(course);
				}
				listview.setAdapter(new RecommendedCourseAdapter(this, list,
						Util.getWidth(this)));
			} else {
				listview.setVisibility(View.GONE);
				no_message_re.setVisibility(View.VISIBLE);
				no_message.setText("");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取用户课程列表
	 */

	private void getUserCourseList() {
		// Requests the logged-in user's courses; the result arrives in updateUI and onFinish hides
		// the loading view.
		SendRequest.getUserCourseList(this, Util.getUser().getUserId(),
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (!Util.isNull(map)) {
							if (!Util.isNull(map.get("list"))) {
								try {
									// The response's "list" value is itself a JSON object whose
									// own "list" key holds the course array, hence the two-level
									// unwrap.
									Map<String, String> josn = JsonUtil
											.getJosn(map.get("list"));
									// Kept in couresList so switching back to the first tab can
									// rebind without another request.
									couresList = JSONArray.parseArray(
											josn.get("list"), Course.class);
									listview.setAdapter(new RecommendedCourseAdapter(
											MyCourseListActivity.this, couresList, Util
													.getWidth(MyCourseListActivity.this)));
								} catch (Exception e) {
									// A parsing failure is only logged, and the list keeps
									// whatever adapter it had before.
									e.printStackTrace();
								}
							} else {
								// With no course list the list view is hidden and the empty-state
								// view is shown in its place.
								listview.setVisibility(View.GONE);
								no_message_re.setVisibility(View.VISIBLE);
								no_message.setText("");
							}
						} else {
							// A null map means no usable response arrived, so a fixed message is
							// toasted.
							Util.Toast(MyCourseListActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						}
					}

					@Override
					public void onFinish() {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void error(Throwable throwable) {
					}
				});
	}

	/***
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.top_back, R.id.keping_zuoye, R.id.yiping_zuye })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.yiping_zuye:
			// An earlier empty result may have hidden the list, so it is shown again before any
			// data is bound.
			listview.setVisibility(View.VISIBLE);
			no_message_re.setVisibility(View.GONE);
			// Both tabs are reset first, then only the chosen tab's bar and colours are set as
			// selected.
			changeTextColorAndBackGroundColor();
			yiping_zuye_lin.setVisibility(View.VISIBLE);
			keping_zuoye_lin.setVisibility(View.INVISIBLE);
			yiping_zuoye.setTextColor(getResources().getColor(
					R.color.app_background));
			yiping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			// Cached server data is reused; an empty cache, for example after a failed first load,
			// triggers a fresh request.
			if (couresList != null && couresList.size() > 0) {
				listview.setAdapter(new RecommendedCourseAdapter(
						MyCourseListActivity.this, couresList, Util.getWidth(MyCourseListActivity.this)));
			} else {
				getUserCourseList();
			}
			break;
		case R.id.keping_zuoye:
			listview.setVisibility(View.VISIBLE);
			no_message_re.setVisibility(View.GONE);
			changeTextColorAndBackGroundColor();
			keping_zuoye_lin.setVisibility(View.VISIBLE);
			yiping_zuye_lin.setVisibility(View.INVISIBLE);
			keping_zuoye.setTextColor(getResources().getColor(
					R.color.app_background));
			keping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			// Local data is re-read on every selection, so courses collected since the last visit
			// appear.
			getCollectCourse();
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	/**
	 * 标题颜色
	 */
	public void changeTextColorAndBackGroundColor() {
		// Puts both tabs into the unselected look: underline bars hidden, text in bg colour on an
		// app_background fill, the reverse of the selected style.
		keping_zuoye_lin.setVisibility(View.INVISIBLE);
		yiping_zuye_lin.setVisibility(View.INVISIBLE);
		keping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		keping_zuoye.setBackgroundColor(getResources().getColor(
				R.color.app_background));
		yiping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		yiping_zuoye.setBackgroundColor(getResources().getColor(
				R.color.app_background));

	}
}
