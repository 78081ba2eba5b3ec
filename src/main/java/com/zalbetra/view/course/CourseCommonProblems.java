/*
 * Loads the first-level common problems of the course whose id comes in the intent extra "id" and
 * lists them, one expandable row each. Tapping a row's title opens a nested list of second-level
 * problems. That list is fetched by the row's problem id on first open and kept in twoProblemMap,
 * so later opens reuse it. Tapping a second-level item opens a dialog that renders its HTML
 * contents. Both requests show the shared loading view, and their onFinish callbacks hide it.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.CommonProblems;
import com.zalbetra.ui.MyListView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.course_common_problems)
public class CourseCommonProblems extends Activity
{
	@ViewInject(R.id.top_title)
	private TextView top_title;// 标题
	@ViewInject(R.id.listView1)
	private ListView listView1;
	@ViewInject(R.id.loading)
	private LinearLayout loading;

	/**
	 * Replaced as a whole when the first-level response is parsed. The first-level adapter reads
	 * this field directly, so it must hold the parsed list before that adapter is set.
	 */
	private List<CommonProblems> commonProblems = new ArrayList<CommonProblems>();
	/**
	 * Second-level lists keyed by their parent problem's id. An entry is added only by a
	 * successful child request and is never removed. An entry with an empty list does not count as
	 * cached, so opening that row fetches it again.
	 */
	private Map<String, List<CommonProblems>> twoProblemMap = new HashMap<String, List<CommonProblems>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		// Shown before the request starts; onFinish of the request hides it again.
		loading.setVisibility(View.VISIBLE);
		getOneProblem();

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
	 * 解析一级问题
	 */
	public void getOneProblem()
	{
		RequestParams params = new RequestParams();
		// The course id must be passed by the caller as the intent extra "id".
		params.put("courseId", getIntent().getStringExtra("id"));
		Util.asynTask(this, Web.course_expand_02, params, new MyIAsynTask()
		{

			@Override
			public void updateUI(Map<String, String> map)
			{
				if (!Util.isNull(map))
				{
					if (!Util.isNull(map.get("list")))
					{
						// A new adapter is set only after the field is replaced. If "list" is
						// judged empty by Util.isNull, no adapter is set and the list stays blank
						// without a toast.
						commonProblems = JSONArray.parseArray(map.get("list"), CommonProblems.class);
						listView1.setAdapter(new CourseCommonProblemsOneAdapter());
					}
				}
				else
				{
					Util.Toast(CourseCommonProblems.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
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
	 * 显示问题答案对话框
	 * 
	 * @param message
	 *            消息内容
	 */
	public void showProblem(String message, String title)
	{
		// Sizes a dialog to four fifths of the screen width and fills it with a title, a close
		// icon and a WebView. With a 1080 px wide screen, the width becomes 1080 * 4 / 5 = 864 px.
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_problems, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		// show() comes before the width and content view are set, so the custom layout replaces
		// the one the AlertDialog installs when it is shown.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		params.width = mScreenWidth * 4 / 5; // 宽度
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		// Touching outside does not close the dialog; the close icon dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		TextView title1 = (TextView) layout.findViewById(R.id.title);
		ImageView close = (ImageView) layout.findViewById(R.id.close);
		WebView webView = (WebView) layout.findViewById(R.id.webView);
		title1.setText(title);
		// The contents string is rendered as HTML with no base URL.
		webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * Adapter over the first-level problems. Each row carries its own expand state and a nested
	 * list of second-level problems.
	 */
	class CourseCommonProblemsOneAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		CourseCommonProblemsOneAdapter()
		{
			inflater = LayoutInflater.from(CourseCommonProblems.this);
		}

		@Override
		public int getCount()
		{
			return commonProblems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return commonProblems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so a reused view may still show the state of another position;
			// the tag check below resets it.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.course_common_problems_item, null);
			}
			final TextView title = (TextView) convertView.findViewById(R.id.title);
			final MyListView two_list = (MyListView) convertView.findViewById(R.id.two_list);
			// The tag holds the expand state: "1" is collapsed and "2" is expanded. It is reset to
			// "1", with the arrow and the nested list, whenever the row is bound to another
			// position than before; the nested list's tag holds that position.
			if (!Integer.valueOf(position).equals(two_list.getTag()))
			{
				title.setTag("1");
				Util.chanegeDrawableRight(CourseCommonProblems.this, R.drawable.arrows_open_gray, title);
				two_list.setVisibility(View.GONE);
				two_list.setAdapter(null);
				two_list.setTag(position);
			}
			title.setText(commonProblems.get(position).getTitle());
			// The listener is replaced on every bind, so it always captures the position the row
			// currently shows.
			title.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (title.getTag().toString().equals("1"))
					{
						title.setTag("2");
						Util.chanegeDrawableRight(CourseCommonProblems.this, R.drawable.arrows_close_gray, title);
						two_list.setVisibility(View.VISIBLE);
						// On a cache hit the nested list is filled at once, and no request or
						// loading view is needed.
						if (twoProblemMap.get(commonProblems.get(position).getId()) != null
								&& twoProblemMap.get(commonProblems.get(position).getId()).size() > 0)
						{
							two_list.setAdapter(new CourseCommonProblemsTwoAdapter(twoProblemMap.get(commonProblems.get(position).getId())));
						}
						else
						{
							// Cache miss: fetch the children with the parent's id as "parentId".
							loading.setVisibility(View.VISIBLE);
							RequestParams params = new RequestParams();
							params.put("parentId", commonProblems.get(position).getId());
							Util.asynTask(CourseCommonProblems.this, Web.course_expand_02_child, params, new MyIAsynTask()
							{

								@Override
								public void updateUI(Map<String, String> map)
								{
									if (!Util.isNull(map))
									{
										if (!Util.isNull(map.get("list")))
										{
											List<CommonProblems> list = JSONArray.parseArray(map.get("list"), CommonProblems.class);
											// The list is cached under the id of the position
											// captured when the row was bound, and shown only if
											// the row still holds that position.
											twoProblemMap.put(commonProblems.get(position).getId(), list);
											// The tag check matters because the row may have been
											// recycled for another position while the request was
											// running.
											if (two_list.getTag().equals(position))
												two_list.setAdapter(new CourseCommonProblemsTwoAdapter(list));
										}
									}
									else
									{
										Util.Toast(CourseCommonProblems.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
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
					}
					else
					{
						// Collapsing only hides the nested list and keeps its adapter. Opening it
						// again sets a fresh adapter from the cache.
						title.setTag("1");
						two_list.setVisibility(View.GONE);
						Util.chanegeDrawableRight(CourseCommonProblems.this, R.drawable.arrows_open_gray, title);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Adapter over one parent's second-level problems, holding the list it was built with.
	 */
	class CourseCommonProblemsTwoAdapter extends BaseAdapter
	{
		private List<CommonProblems> list;
		private LayoutInflater inflater;

		CourseCommonProblemsTwoAdapter(List<CommonProblems> list)
		{
			this.list = list;
			inflater = LayoutInflater.from(CourseCommonProblems.this);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.course_common_problems_item1, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(list.get(position).getTitle());
			// The whole row is clickable and opens the answer dialog with the item's contents and
			// title.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showProblem(list.get(position).getContents(), list.get(position).getTitle());
				}
			});
			return convertView;
		}

	}
}
