/*
 * Shows a paged list of course resources for the course whose id arrives in the "id" intent extra.
 * On each resume it resets the page counter, empties both lists and fetches page 1. It also
 * installs a scroll listener that fetches the next page once scrolling stops with the last row on
 * screen. The count field is the shared page cursor: getCourseRe raises it before each request and
 * the error callback lowers it again.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.CourseResource;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.Web;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 学习资料
 * 
 */
@ContentView(R.layout.learning_materials_list)
public class LearningMaterialsList extends Activity {

	@ViewInject(R.id.listView1)
	private ListView listView;
	/**
	 * Collects every item loaded since the last reset; the rows are drawn from the adapter's own
	 * separate list.
	 */
	private List<CourseResource> courseResources = new ArrayList<CourseResource>();
	/**
	 * Number of the last page requested; 0 means none yet, so the next request asks for page 1.
	 */
	private int count = 0;
	private int width;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.right_type)
	private ImageView right_type;
	private LearningMaterialsAdapter learningMaterialsAdapter;
	@ViewInject(R.id.loading)
	private LinearLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText("");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		if(Util.getUser()==null){
			right_type.setVisibility(View.GONE);
		}else {
			right_type.setVisibility(View.VISIBLE);
			right_type.setImageResource(R.drawable.add_ziliao);
		}
	}

	@OnClick({ R.id.top_back, R.id.right_type })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter must exist before firstpageshop runs, because that method clears the
		// adapter's list; later resumes reuse the same instance.
		if (learningMaterialsAdapter == null) {
			learningMaterialsAdapter = new LearningMaterialsAdapter();
			listView.setAdapter(learningMaterialsAdapter);
		}
		firstpageshop();
		// Each call installs a new listener in place of the previous one, so lastItem starts again
		// at 0.
		scrollPageshop();
	}

	public void firstpageshop() {
		// Each resume reloads from the first page into an emptied list.
		count = 0;
		courseResources.clear();
		learningMaterialsAdapter.list.clear();
		learningMaterialsAdapter.notifyDataSetChanged();
		getCourseRe();
	}

	public void scrollPageshop() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the position after the last visible row reaches the
				// adapter's count. For example, with 10 rows loaded, first visible 4 and 6
				// visible, lastItem is 10 >= 10, so the next page is requested once the list comes
				// to rest. With an empty adapter 0 >= 0 also holds.
				if (lastItem >= learningMaterialsAdapter.getCount()) {
					switch (scrollState) {
					case SCROLL_STATE_IDLE:
						getCourseRe();
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;

			}
		});
	}

	private void getCourseRe() {

		loading.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("courseId", getIntent().getStringExtra("id"));
		params.put("pageSize", "10");
		// Pre-increment: after a reset to 0 the first request carries pageNo 1, the next 2, and so
		// on.
		params.put("pageNo", ++count);

		Util.asynTask(this, Web.course_resource_list, params,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> data) {
						if (!Util.isNull(data)) {
							if (!Util.isNull(data.get("list"))) {
								// The "list" entry is itself an object whose list field carries
								// the item array as a JSON string, hence the two-step parse.
								CourseResource courseResource = JSONObject
										.parseObject(
												data.get("list"),
												CourseResource.class);

								if (!TextUtils.isEmpty(courseResource.getList())) {
									List<CourseResource> list = JSONArray
											.parseArray(
													courseResource.getList(),
													CourseResource.class);
									courseResources.addAll(list);

									// setList appends this page to what is already shown and
									// notifies the list view itself.
									learningMaterialsAdapter.setList(list);
									
								} else {
									Util.Toast(LearningMaterialsList.this,
											"");
								}
							} else {
								Util.Toast(LearningMaterialsList.this,
										"");
							}
						} else {
							Util.Toast(LearningMaterialsList.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						}

					}

					@Override
					public void onFinish() {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void error(Throwable t) {
						// The failed page is asked for again on the next scroll.
						count--;
					}
				});

	}

	/*
	 * 适配器
	 */
	class LearningMaterialsAdapter extends BaseAdapter {

		private List<CourseResource> list = new ArrayList<CourseResource>();
		private LayoutInflater inflater = LayoutInflater
				.from(LearningMaterialsList.this);

		/**
		 * Appends rather than replaces; clearing is done from outside through the list field, as
		 * firstpageshop does.
		 */
		public void setList(List<CourseResource> list) {
			this.list.addAll(list);
			LearningMaterialsAdapter.this.notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Row views are recycled: a new row is inflated and its views bound into a Holder
			// stored as its tag, while a reused row gets its Holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.learning_materials_item,null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.upload_name.setText(list.get(position).getUserName());
			// createtime must be a decimal string of epoch milliseconds; Long.parseLong throws on
			// null or on anything else, and nothing here catches it.
			long fileTime = Long.parseLong(list.get(position).getCreatetime());
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(fileTime);
			holder.upload_time.setText(format.format(calendar.getTime()));
			
			holder.re_message.setText(list.get(position).getDescription());
			holder.re_title.setText(list.get(position).getTitle());
			
			
			// Both image URLs are built by appending a path from the item to Web.image_url: the
			// avatar from getPath and the resource picture from getImageThumb. Any exception
			// thrown here is printed and the row is still returned.
			try {
				//上传人头像
				ImageLoader.getInstance().displayImage(
						Web.image_url
						+ list.get(position).getPath(),
						holder.user_logo,
						Util.getDisplayImageOptions(R.drawable.no_user_logo),
						Util.getImageLoadingListener());
				
				//资源图片
				ImageLoader.getInstance().displayImage(
						Web.image_url
						+ list.get(position).getImageThumb(), holder.re_image,
						Util.getDisplayImageOptions(R.drawable.default_thumbnail_square),
						Util.getImageLoadingListener());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// The delete label appears only when Util.getUser() returns a user whose id equals the
			// item's userId. It is set in every branch so a recycled row never keeps the previous
			// row's visibility.
			if(Util.getUser()==null){
				holder.delete_course_re.setVisibility(View.GONE);
			}else {
				if(Util.getUser().getUserId().equals(list.get(position).getUserId())){
					holder.delete_course_re.setVisibility(View.VISIBLE);
				}else {
					holder.delete_course_re.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class Holder {
			@ViewInject(R.id.user_logo)
			private ImageView user_logo;
			@ViewInject(R.id.upload_name)
			private TextView upload_name;
			@ViewInject(R.id.upload_time)
			private TextView upload_time;
			@ViewInject(R.id.re_message)
			private TextView re_message;
			@ViewInject(R.id.re_title)
			private TextView re_title;
			@ViewInject(R.id.re_image)
			private ImageView re_image;
			@ViewInject(R.id.name_type)
			private TextView name_type;
			@ViewInject(R.id.upload)
			private TextView upload;
			@ViewInject(R.id.delete_course_re)
			private TextView delete_course_re;

		}
	}

}
