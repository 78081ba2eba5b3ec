/*
 * Searches courses by the typed keyword and an optional category, and shows the results in a drag
 * list that loads ten per page. A search click resets the page counter and the adapter and then
 * calls getCourseList. Each load-more calls getCourseList again, which moves currentPageShop
 * forward and moves it back when the page fails. The category list is fetched on the first
 * category click. A synthetic first entry is placed in front of it, and picking that entry clears
 * the stored category id.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dylan.uiparts.listview.DragListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.adapter.RecommendedCourseAdapter;
import com.zalbetra.bean.Course;
import com.zalbetra.bean.CourseCategory;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.PopupSelectCourseCategory;
import com.zalbetra.utils.SelectCallBcak;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_search_course_list)
public class SearchCourseListActivity extends Activity implements DragListView.IDragListViewListener {
	@ViewInject(R.id.top_lin)
	private LinearLayout top_lin;// 分类弹窗
	@ViewInject(R.id.top_title)
	private TextView title;// 标题
	@ViewInject(R.id.right_type)
	private ImageView top_right;// 分类
	@ViewInject(R.id.loading)
	private LinearLayout loading;// 加载
	@ViewInject(R.id.mListView)
	private DragListView listview;// 列表
	@ViewInject(R.id.edit_keyword)
	private EditText edit_keyword;// 关键字

	private RecommendedCourseAdapter recommendedCourseAdapter;// 课程列表显示
	private List<CourseCategory> courseCategories = new ArrayList<CourseCategory>();// 课程分类
	/**
	 * The category id sent as "subject" by getCourseList. It stays empty until a real category is
	 * picked and is set back to empty when the synthetic first entry is picked.
	 */
	private String kechengid = "";
	private String keyWord = "";

	// 当前页码，每次请求前加1
	private int currentPageShop = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ContentView layout, the @ViewInject fields and the @OnClick handler. It must
		// run before title or top_right is used, or they are still null.
		ViewUtils.inject(this);
		title.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\u03b3\ufffd");
		top_right.setVisibility(View.VISIBLE);
	}

	@OnClick({ R.id.to_search, R.id.top_back, R.id.right_type })
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
		case R.id.to_search:
			if (Util.isNull(edit_keyword.getText().toString().trim())) {
				Util.Toast(SearchCourseListActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u063c\ufffd\ufffd\ufffd");
			} else {
				listview.setPullLoadEnable(true);
				// The list reports load-more to this activity only after the first search sets it
				// as listener, so onLoadMore never runs before getCourseList has an adapter.
				listview.setListener(this);
				listview.setPullRefreshEnable(false);
				// 新的搜索从第一页开始
				currentPageShop = 0;
				// A fresh adapter drops the previous search's rows before page one of the new
				// keyword arrives.
				recommendedCourseAdapter = new RecommendedCourseAdapter(this, Util.getWidth(this));
				listview.setAdapter(recommendedCourseAdapter);
				loading.setVisibility(View.VISIBLE);
				getCourseList();
			}
			break;
		// 返回键
		case R.id.top_back:
			finish();
			break;
		// 分类
		case R.id.right_type:
			// courseCategories starts empty and is filled only by a successful fetch. If the fetch
			// fails or returns no list, the next click tries again.
			if (courseCategories == null || courseCategories.size() <= 0) {
				getClassification();
			} else {
				onCato();
			}
			break;
		}
	}

	/************************************* 分类 **********************************************/
	private void onCato() {
		PopupSelectCourseCategory.showPopup(SearchCourseListActivity.this, courseCategories,
				new SelectCallBcak() {
					@Override
					public void callBack() {
					}

					@Override
					public void callBack(Map<String, Object> map) {

						CourseCategory courseCategory = (CourseCategory) map.get("obj");
						// This literal is the same one given to the synthetic entry in
						// getClassification, so picking that entry clears the filter. Picking any
						// other entry stores its id. Either choice takes effect on the next
						// getCourseList request.
						if (courseCategory.getName().equals("\u022b\ufffd\ufffd")) {
							kechengid = "";
						} else {
							kechengid = courseCategory.getId();
						}
						title.setText("\ufffd\ufffd\ufffd\ufffd-" + courseCategory.getName());
					}
				}, top_lin, 1, "\u0461\ufffd\ufffd\ufffd\ufffd\ufffd");
	}

	/**
	 * 获取课程分类
	 */
	public void getClassification() {
		Util.asynTask(SearchCourseListActivity.this, Web.course_category_list, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				if (Util.isNull(map)) {
					Util.Toast(SearchCourseListActivity.this,
							"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else {
					if (Util.isNull(map.get("list"))) {
					} else {
						// The synthetic entry has no id. Its child list holds only itself, so it
						// has a child list like the parsed entries.
						CourseCategory all = new CourseCategory();
						all.setName("\u022b\ufffd\ufffd");
						List<CourseCategory> all2 = new ArrayList<CourseCategory>();
						all2.add(all);
						all.setCourseCategories(all2);
						courseCategories.add(all);
						courseCategories.addAll(JSONArray.parseArray(map.get("list"), CourseCategory.class));
						// 课程分类
						for (int i = 1; i < courseCategories.size(); i++) {
							List<CourseCategory> courseCategories2child = JSONArray.parseArray(courseCategories.get(i).getChildren(),
									CourseCategory.class);
							courseCategories.get(i).setCourseCategories(courseCategories2child);
						}

						onCato();
					}
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void error(Throwable e) {

			}
		});
	}

	/**
	 * 获取课程列表
	 */
	public void getCourseList() {
		RequestParams requestParams = new RequestParams();
		// The counter is raised before it is sent. After a search click it goes from 0 to 1, and
		// each load-more then asks for 2, 3 and so on. If page 3 fails, the counter falls back to
		// 2 and the next load-more asks for 3 again.
		requestParams.put("pageNo", ++currentPageShop);
		requestParams.put("limit", "10");
		requestParams.put("title", edit_keyword.getText().toString().trim());
		requestParams.put("subject", kechengid);
		requestParams.put("sort", "");
		requestParams.put("sortType", "");
		Util.asynTask(this, Web.course_search_list, requestParams, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				// A failed page or one without a list is asked for again on the next load-more.
				if (Util.isNull(map)) {
					currentPageShop--;
					Util.Toast(SearchCourseListActivity.this,
							"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else {
					if (Util.isNull(map.get("list"))) {
						currentPageShop--;
					} else {
						List<Course> courses = JSONArray.parseArray(map.get("list"), Course.class);
						// 设置课程列表
						recommendedCourseAdapter.setList(courses);
					}
				}
			}

			@Override
			public void onFinish() {
				// Hides the first-load spinner and ends both the refresh and load-more indicators,
				// whatever the request returned.
				loading.setVisibility(View.GONE);
				listview.stopRefresh();
				listview.stopLoadMore();
			}

			@Override
			public void error(Throwable throwable) {

			}
		});
	}

	/**************************************** 刷新与加载更多 *****************************************************************/
	@Override
	public void onRefresh() {
		// Resets to page one and swaps in an empty adapter, so the reloaded first page does not
		// follow the old rows.
		currentPageShop = 0;
		recommendedCourseAdapter = new RecommendedCourseAdapter(this, Util.getWidth(this));
		listview.setAdapter(recommendedCourseAdapter);
		getCourseList();
	}

	@Override
	public void onLoadMore() {
		// Keeps the current adapter and counter, so the next page is requested for the same
		// keyword and category.
		getCourseList();// 加载数据
	}
}
