/*
 * Fetches the extension entries of the course whose id comes in the intent extra "id" and stacks
 * one view per entry in lin_message. Each view shows the entry's title and renders its expand data
 * as HTML in a WebView. The loading view is shown in onCreate and hidden when the request
 * finishes.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.Course;
import com.zalbetra.ui.MyListView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.course_expend)
public class CourseExpendActivity extends Activity
{
	@ViewInject(R.id.top_title)
	private TextView top_title;// 标题
	@ViewInject(R.id.listView1)
	private MyListView listView1;
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	@ViewInject(R.id.lin_message)
	private LinearLayout lin_message;

	private List<Course> courses = new ArrayList<Course>();
	private int height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		loading.setVisibility(View.VISIBLE);
		top_title.setText("\ufffd\u03b3\u033d\ufffd\ufffd\ufffd");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The screen height is read in pixels from the default display.
		height = displayMetrics.heightPixels;
		getCourseExpend();
	}

	@OnClick({ R.id.top_back })
	public void onclick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_back:
			finish();
			break;
		}
	}

	/**
	 * 获取课程拓展
	 */
	private void getCourseExpend()
	{
		RequestParams params = new RequestParams();
		params.put("courseId", getIntent().getStringExtra("id"));
		Util.asynTask(this, Web.course_expand_01, params, new MyIAsynTask()
		{

			@Override
			public void updateUI(Map<String, String> map)
			{
				if (!Util.isNull(map))
				{
					if (!Util.isNull(map.get("list")))
					{
						// Views are appended to lin_message in list order. Each one is built by
						// crateView, and its child views are reached through the Holder in its
						// tag.
						courses = JSONArray.parseArray(map.get("list"), Course.class);
						for (int i = 0; i < courses.size(); i++)
						{
							View convertView = crateView();
							// A gray spacer goes before every entry except the first. Three
							// courses therefore add 3 item views plus 2 spacers, five children in
							// all.
							if (i != 0)
							{
								LinearLayout.LayoutParams linparam = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(CourseExpendActivity.this, 8.0F));
								LinearLayout linear = new LinearLayout(CourseExpendActivity.this);
								linear.setBackgroundColor(CourseExpendActivity.this.getResources().getColor(R.color.gray_ground));
								linear.setLayoutParams(linparam);
								lin_message.addView(linear);
							}
							lin_message.addView(convertView);
							// The tag holds the Holder that crateView stored, so its title and
							// message are already bound to this view.
							Holder holder = (Holder) convertView.getTag();
							holder.title.setText(courses.get(i).getTitle());
							// With empty expand data, nothing is loaded and the WebView stays
							// blank under the title.
							if (!TextUtils.isEmpty(courses.get(i).getExpandData()))
							{
								holder.message.loadDataWithBaseURL(null, courses.get(i).getExpandData(), "text/html", "utf-8", null);
							}
						}
					}
				}
				else
				{
					// The toast appears only when the whole response map is judged empty; an empty
					// "list" adds no views and shows no message.
					Util.Toast(CourseExpendActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void onFinish()
			{
				loading.setVisibility(View.GONE);
			}

			@Override
			public void error(Throwable error)
			{

			}
		});
	}

	/**
	 * Inflates one item view, injects the Holder's fields from it and stores the Holder as the
	 * view's tag. The caller must add the view and read the tag back to fill it.
	 */
	public View crateView()
	{
		Holder holder = new Holder();
		View convertView = LayoutInflater.from(this).inflate(R.layout.course_expend_item, null);
		ViewUtils.inject(holder, convertView);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Holds the title and HTML views of one item view; crateView fills it by injection.
	 */
	class Holder
	{
		@ViewInject(R.id.message)
		private WebView message;
		@ViewInject(R.id.title)
		private TextView title;
	}
}
