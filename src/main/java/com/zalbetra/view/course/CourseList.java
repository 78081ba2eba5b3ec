/*
 * Shows a grid of courses that loads page by page, with four sort tabs, a category popup and a
 * search shortcut. onCreate injects the views, creates the adapter and fetches the categories.
 * When that request finishes, the first unsorted page loads and the scroll listener is installed.
 * Each tab or category choice replaces the adapter, resets currentPageShop to 0, clears coursList,
 * requests the first page and re-registers the scroll listener with the same filter and sort, so
 * later pages follow them. Stale replies are recognised by comparing adapter identity, and
 * coursList mirrors the grid order so item clicks can find their course.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.adapter.SimpleTreeAdapter;
import com.zalbetra.bean.Course;
import com.zalbetra.bean.CourseCategory;
import com.zalbetra.bean.TreeBean;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.PopupSelectCourseCategory;
import com.zalbetra.utils.SelectCallBcak;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.course.adapter.CouseAdapter;
import com.zalbetra.web.Web;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseList extends Activity{

	@ViewInject(R.id.all_course)
	private TextView all_course;//全部课程
	@ViewInject(R.id.hot_course)
	private TextView hot_course;//最热
	@ViewInject(R.id.recommend_course)
	private TextView recommend_course;//推荐
	@ViewInject(R.id.latest_course)
	private TextView latest_course;//最新
	@ViewInject(R.id.loading)
	private LinearLayout loading;//加载
	@ViewInject(R.id.gridView)
	private GridView gridView;
	/**
	 * Replaced on every tab or category change; getCourseList compares its identity to decide
	 * whether a reply still belongs to the grid on screen.
	 */
	private CouseAdapter couseAdapter;
	@ViewInject(R.id.top_lin)
	private LinearLayout top_lin;
	@ViewInject(R.id.all_lin)
	private LinearLayout all_lin;
	@ViewInject(R.id.recommend_lin)
	private LinearLayout recommend_lin;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.right_type)
	private ImageView classificationList;
	@ViewInject(R.id.search_type)
	private ImageView search_type;
	private TreeListViewAdapter mAdapter;
	private int width;
    private PopupWindow distancePopup = null;//分类popupwindow
	/**
	 * Last page number requested. getCourseList pre-increments it, so resetting it to 0 makes the
	 * next request ask for page 1, and a failed request decrements it again.
	 */
	private int currentPageShop = 0;
    /**
     * Index 0 holds the synthetic entry built in getClassification; the real server categories
     * follow it, and the popup shows this list.
     */
    private List<CourseCategory> courseCategories=new 	ArrayList<CourseCategory>();
	private List<CourseCategory> allCourseCategories=new 	ArrayList<CourseCategory>();
	private List<TreeBean> mDatas = new ArrayList<TreeBean>();
	private int count=0;
    /**
     * onItemClick reads this list by grid position, so it must hold the same items in the same
     * order as the adapter; it is cleared only in firstpageshop.
     */
    private List<Course> coursList=new ArrayList<Course>();
    private String kechengid = "";//空:不按分类筛选 其他是分类id
    private int nowcount ;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_list);
		// Must run after setContentView and before any use of the @ViewInject fields, which stay
		// null until then; it also binds the @OnClick and @OnItemClick handlers.
		ViewUtils.inject(this);
		search_type.setVisibility(View.VISIBLE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width in pixels, passed to every CouseAdapter this activity creates.
		width = displayMetrics.widthPixels;
		classificationList.setVisibility(View.VISIBLE);
		top_title.setText("\ufffd\u03b3\ufffd\ufffd\u0431\ufffd");
		couseAdapter= new CouseAdapter(this, width);
		gridView.setAdapter(couseAdapter);
		// No course request is made here; the first page is started from getClassification's
		// onFinish, and the spinner shown below is hidden when a course request finishes.
		getClassification();
		loading.setVisibility(View.VISIBLE);
	};
	/**
	 * Sort tabs map to request fields: all sends no sort, latest sends createtime desc, hot sends
	 * hits desc and recommend sends status desc; every tab keeps the current kechengid filter.
	 */
	@OnClick({R.id.all_course,R.id.latest_course,R.id.hot_course,R.id.recommend_course,R.id.top_back,R.id.right_type,R.id.search_type})
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.all_course:
			// Resets all four tabs to the unselected colours before the chosen one is highlighted.
			changeTextColorAndBackGroundColor();
			all_lin.setVisibility(View.VISIBLE);
			recommend_lin.setVisibility(View.INVISIBLE);
			all_course.setTextColor(getResources().getColor(R.color.app_background));
			all_course.setBackgroundColor(getResources().getColor(R.color.bg));
			// currentPageShop must be 0 before firstpageshop, because getCourseList pre-increments
			// it, giving page 1 for the new adapter.
			couseAdapter= new CouseAdapter(this, width);
			gridView.setAdapter(couseAdapter);
			currentPageShop=0;
			firstpageshop("0",""  ,kechengid,"","");
			// Replaces the grid's scroll listener so pages loaded by scrolling use this tab's sort
			// instead of the previous one.
			scrollPageshop("0",""  ,kechengid,"","");
			
			break;
		case R.id.latest_course:
			changeTextColorAndBackGroundColor();
			latest_course.setTextColor(getResources().getColor(R.color.app_background));
			latest_course.setBackgroundColor(getResources().getColor(R.color.bg));
			couseAdapter= new CouseAdapter(this, width);
			gridView.setAdapter(couseAdapter);
			currentPageShop=0;
			firstpageshop("0",""  ,kechengid,"createtime","desc");
			scrollPageshop("0",""  ,kechengid,"createtime","desc");
			break;
		case R.id.hot_course:
			changeTextColorAndBackGroundColor();
			hot_course.setTextColor(getResources().getColor(R.color.app_background));
			hot_course.setBackgroundColor(getResources().getColor(R.color.bg));
			couseAdapter= new CouseAdapter(this, width);
			gridView.setAdapter(couseAdapter);
			currentPageShop=0;
			firstpageshop("0",""  ,kechengid,"hits","desc");
			scrollPageshop("0",""  ,kechengid,"hits","desc");
			break;
		case R.id.recommend_course:
			changeTextColorAndBackGroundColor();
			all_lin.setVisibility(View.INVISIBLE);
			recommend_lin.setVisibility(View.VISIBLE);
			recommend_course.setTextColor(getResources().getColor(R.color.app_background));
			recommend_course.setBackgroundColor(getResources().getColor(R.color.bg));
			couseAdapter= new CouseAdapter(this, width);
			gridView.setAdapter(couseAdapter);
			currentPageShop=0;
			firstpageshop("0",""  ,kechengid,"status","desc");
			scrollPageshop("0",""  ,kechengid,"status","desc");
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.right_type:
				PopupSelectCourseCategory.showPopup(CourseList.this,courseCategories, new SelectCallBcak() {

					@Override
					public void callBack() {}

					@Override
					public void callBack(Map<String, Object> map) {
						CourseCategory c = ((CourseCategory)map.get("obj"));
						changeTextColorAndBackGroundColor();
						// This is the same literal given to the synthetic first entry in
						// getClassification, so choosing that entry clears the category filter;
						// any other entry filters by its id.
						if (c.getName().equals("\u022b\ufffd\ufffd")) {
							 kechengid = "";
						} else {
							 kechengid = c.getId();
						}
							all_lin.setVisibility(View.VISIBLE);
							recommend_lin.setVisibility(View.INVISIBLE);
							all_course.setTextColor(getResources().getColor(
									R.color.app_background));
							all_course.setBackgroundColor(getResources()
									.getColor(R.color.bg));
							couseAdapter = new CouseAdapter(CourseList.this, width);
							gridView.setAdapter(couseAdapter);
							currentPageShop = 0;
							// The header shows the chosen category's name, and the selection
							// switches to the unsorted all tab.
							top_title.setText(c.getName());
							firstpageshop("0", "", kechengid, "", "");
							scrollPageshop("0", "", kechengid, "", "");

					}
				},top_lin,1,"\u0461\ufffd\ufffd\ufffd\ufffd\ufffd");

			break;
		case R.id.search_type:
			Util.ToIntent(this, SearchCourseListActivity.class);
			break;

		default:
			break;
		}
	}
	public void changeTextColorAndBackGroundColor(){
		all_lin.setVisibility(View.INVISIBLE);
		recommend_lin.setVisibility(View.INVISIBLE);
		all_course.setTextColor(getResources().getColor(R.color.bg));
		all_course.setBackgroundColor(getResources().getColor(R.color.app_background));
		hot_course.setTextColor(getResources().getColor(R.color.bg));
		hot_course.setBackgroundColor(getResources().getColor(R.color.app_background));
		recommend_course.setTextColor(getResources().getColor(R.color.bg));
		recommend_course.setBackgroundColor(getResources().getColor(R.color.app_background));
		latest_course.setTextColor(getResources().getColor(R.color.bg));
		latest_course.setBackgroundColor(getResources().getColor(R.color.app_background));
	}
	/**
	 * Builds courseCategories: a synthetic entry whose child list contains itself, followed by the
	 * server's categories parsed from "list". Each real category's children come as a JSON string
	 * and are parsed into its child list.
	 */
	public void getClassification(){

		Util.asynTask(this, Web.course_category_list, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				if (!Util.isNull(map)) {
					if (!Util.isNull(map.get("list"))) {
						CourseCategory c=new CourseCategory();
						c.setName("\u022b\ufffd\ufffd");
						List<CourseCategory> cList=new ArrayList<CourseCategory>();
						cList.add(c);
						c.setCourseCategories(cList);
						courseCategories.add(c);
						courseCategories.addAll(JSONArray.parseArray(map.get("list"), CourseCategory.class));
						// Starts at 1 to skip the synthetic entry, which has no children string to
						// parse.
						for (int i = 1; i < courseCategories.size(); i++) {
							
							nowcount=count;
							List<CourseCategory> childrenList = JSONArray.parseArray(courseCategories.get(i).getChildren(), CourseCategory.class);
							courseCategories.get(i).setCourseCategories(childrenList);
						
						}
						
					}
				} else {
					Util.Toast(CourseList.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void onFinish() {
				// The adapter already exists from onCreate, so this only creates one if it is
				// missing; the first course page is loaded here with no filter and no sort.
				if (couseAdapter==null) {
					couseAdapter= new CouseAdapter(CourseList.this, width);
					gridView.setAdapter(couseAdapter);
				}
				firstpageshop("0",""  ,kechengid,"","");
				scrollPageshop("0",""  ,kechengid,"","");
			}

			@Override
			public void error(Throwable e) {
			}
		});
	}
	/**
	 * The pageNo argument is not sent; the page number comes from currentPageShop. Example: after
	 * a reset to 0 the first call sends 1, and the next scroll-triggered call sends 2, each asking
	 * for 10 items.
	 */
	public void getCourseList(String pageNo ,String title ,String subject,String sort,String sortType){
		loading.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("pageNo", ++currentPageShop);
		params.put("limit", "10");
		params.put("title", title);
		params.put("subject", subject);
		params.put("sort", sort);
		params.put("sortType", sortType);
		// A reply for an adapter that a later tab or category has replaced is dropped.
		final CouseAdapter adapter = couseAdapter;
		Util.asynTask(this, Web.course_search_list,params, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				if (adapter != couseAdapter)
					return;
				if (!Util.isNull(map)) {
					if (!Util.isNull(map.get("list"))) {
						 List<Course> list = JSONArray.parseArray(map.get("list"), Course.class);
						 // coursList keeps every page for click lookups, while only this page's
						 // items are handed to the adapter's setList.
						 coursList.addAll(list);
						couseAdapter.setList(list);
					}
				} else {
					Util.Toast(CourseList.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void onFinish() {
				// Hides the spinner shown at the start of this request.
				loading.setVisibility(View.GONE);
			}

			@Override
			public void error(Throwable e) {
				// The failed page is asked for again on the next scroll.
				if (adapter == couseAdapter)
					currentPageShop--;
			}
		});
	}
	/**
	 * Entry point for a fresh listing; callers reset currentPageShop and install a new adapter
	 * first.
	 */
	public void firstpageshop(String pageNo ,String title ,String subject,String sort,String sortType){
		// 新的一页从头加载，旧列表与新适配器不再对应
		coursList.clear();
		getCourseList(pageNo, title, subject, sort, sortType);
	}
	public void scrollPageshop(final String pageNo ,final String title ,final String subject,final String sort,final String sortType){
		
		// setOnScrollListener replaces any earlier listener, so only the arguments of the latest
		// call are captured for later pages.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With firstVisibleItem 4 and 6 visible, lastItem is
				// 10; if the adapter holds 10 items, the next page loads once scrolling stops.
				if (lastItem >= couseAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {//上拉到底部加载下一页
					getCourseList(pageNo, title, subject,sort,sortType);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index one past the last visible item, compared against the adapter count in
				// onScrollStateChanged.
				lastItem = firstVisibleItem + visibleItemCount;
			}

		});
	}
	@OnItemClick({R.id.gridView})
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id){
		Intent intent =new Intent(CourseList.this, CourseMessage.class);
		// The position indexes coursList, relying on it matching the adapter's order.
		intent.putExtra("courseid", coursList.get(position).getId());
		startActivity(intent);
	}
	/**
	 * Builds a tree popup from mDatas; a leaf click reloads the list like the all tab with the
	 * current kechengid and closes the popup.
	 */
	private void startPopupWindow(){
		View pview=getLayoutInflater().inflate(R.layout.pop_course_classification, null, false);
		ListView listView1 =(ListView) pview.findViewById(R.id.listView1);
		try {
			mAdapter = new SimpleTreeAdapter<TreeBean>(listView1,CourseList.this, mDatas,10);
			mAdapter
	        .setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
	        {
	            @Override
	            public void onClick(Node node, int position)
	            {
	                if (node.isLeaf())
	                {
	            		changeTextColorAndBackGroundColor();
	            		all_lin.setVisibility(View.VISIBLE);
	            		recommend_lin.setVisibility(View.INVISIBLE);
	            		all_course.setTextColor(getResources().getColor(R.color.app_background));
	            		all_course.setBackgroundColor(getResources().getColor(R.color.bg));
	            		couseAdapter= new CouseAdapter(CourseList.this, width);
	            		gridView.setAdapter(couseAdapter);
	            		currentPageShop=0;
	            		firstpageshop("0",""  ,kechengid,"","");
	            		scrollPageshop("0",""  ,kechengid,"","");
	            		// distancePopup is assigned by initpoputwindow at the end of this method,
	            		// before any node can be clicked.
	            		distancePopup.dismiss();
	                }
	            }

	        });
			listView1.setAdapter(mAdapter);
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		initpoputwindow(pview);
	}
	/**
	 * Dismisses the popup only when it exists and is showing, so calling it with no popup does
	 * nothing.
	 */
	private void getPopupWindow() {
		if (null != distancePopup && distancePopup.isShowing()) {
			distancePopup.dismiss();
		}
	}
	/**
	 * The popup is focusable, spans the full width and wraps its content height. A background
	 * drawable is set together with outside touchability so that touches outside the popup dismiss
	 * it.
	 */
	private void initpoputwindow(View view) {
		distancePopup = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
	}

}
