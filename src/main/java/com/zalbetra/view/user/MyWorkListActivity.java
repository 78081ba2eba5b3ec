/*
 * Shows two tabs for the current user: homework already handed in, fetched from the server, and
 * upload records read from the local database. courseStudy13All sends the user id, page index and
 * page size, and its callback appends the parsed CourseStudy items to courseStudies for
 * HomeWorkAdpter to show. Choosing the upload tab reads UploadDAO into uploadInfos, puts
 * UploadAdapter on the same DragListView and starts a MyCount timer that rereads the records on
 * each tick. Both adapters read the shared lists directly, and onDestroy cancels the timer.
 */
package com.zalbetra.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.base.download.upload.library.upload.UploadDAO;
import com.base.download.upload.library.upload.UploadInfo;
import com.dylan.uiparts.listview.DragListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.course.HomeWorkMessageActivity;
import com.zalbetra.view.selectfile.FileUtil;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_work_list)
public class MyWorkListActivity extends Activity implements DragListView.IDragListViewListener {

	@ViewInject(R.id.yiping_zuye)
	private TextView yiping_zuoye;
	@ViewInject(R.id.yiping_zuye_lin)
	private LinearLayout yiping_zuye_lin;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.keping_zuoye)
	private TextView keping_zuoye;
	@ViewInject(R.id.keping_zuoye_lin)
	private LinearLayout keping_zuoye_lin;
	@ViewInject(R.id.no_message)
	private TextView no_message;
	/**
	 * Zero-based page index sent with each request; onRefresh resets it and onLoadMore advances
	 * it.
	 */
	private int nowpage = 0;
	/**
	 * One page covers any list shorter than 9999999 items.
	 */
	private int pagesize = 9999999;
	@ViewInject(R.id.mListView)
	private DragListView mListView;
	@ViewInject(R.id.no_message_re)
	private RelativeLayout no_message_re;
	private HomeWorkAdpter homeWorkAdapter;
	/**
	 * Backing list for HomeWorkAdpter: each response is appended here, and only onRefresh clears
	 * it.
	 */
	private List<CourseStudy> courseStudies=new ArrayList<CourseStudy>();
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	private UploadAdapter uploadAdapter;
	/**
	 * The running timer is kept so it can be cancelled before a new one starts and when the
	 * activity is destroyed.
	 */
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any view field is touched, because the injected fields are null until
		// then.
		ViewUtils.inject(this);
		// Pull gestures stay off for the first load and are turned on only when the handed-in tab
		// is chosen.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setListener(this);
		mListView.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		no_message_re.setVisibility(View.GONE);
		top_title.setText("");
		homeWorkAdapter=new HomeWorkAdpter();
		mListView.setAdapter(homeWorkAdapter);
		// Built now but attached only when the upload tab is chosen and records exist.
		uploadAdapter=new UploadAdapter();
		//获取用户已交的作业列表
		courseStudy13All();
	}

	@OnClick({ R.id.top_back, R.id.yiping_zuye, R.id.keping_zuoye })
	public void onClick(View view) {
		switch (view.getId()) {
		// Reloads from page 0 through onRefresh, which also puts a fresh HomeWorkAdpter back in
		// place of UploadAdapter.
		case R.id.yiping_zuye:
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
			mListView.setListener(this);
			// Resets both tabs to the unselected look first, so the lines after it can highlight
			// only this tab.
			changeTextColorAndBackGroundColor();
			yiping_zuye_lin.setVisibility(View.VISIBLE);
			keping_zuoye_lin.setVisibility(View.INVISIBLE);
			yiping_zuoye.setTextColor(getResources().getColor(
					R.color.app_background));
			yiping_zuoye
					.setBackgroundColor(getResources().getColor(R.color.bg));
			mListView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
			no_message_re.setVisibility(View.GONE);
			onRefresh();
			break;
		case R.id.keping_zuoye:
			mListView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
			no_message_re.setVisibility(View.GONE);
			// 设置文字背景色
			changeTextColorAndBackGroundColor();
			keping_zuoye_lin.setVisibility(View.VISIBLE);
			yiping_zuye_lin.setVisibility(View.INVISIBLE);
			keping_zuoye.setTextColor(getResources().getColor(
					R.color.app_background));
			keping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			mListView.setListener(this);
			//从本地数据库读取上传记录
			uploadInfos=UploadDAO.getAllUploadInfo(this);
			if (uploadInfos!=null&&uploadInfos.size()>0) {
				mListView.setAdapter(uploadAdapter);
				uploadAdapter.notifyDataSetChanged();
				// Cancelling the old timer keeps repeated clicks from leaving several timers
				// ticking at once.
				if (mc != null)
					mc.cancel();
				// 6,000,000 ms with a 1,000 ms interval gives about one tick per second for up to
				// 100 minutes (6000000 / 1000 / 60).
				mc = new MyCount( 6000000,1000);
				mc.start();
			}else {
				// With no records, the list and spinner are hidden and the no-message panel is
				// shown instead.
				mListView.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				no_message_re.setVisibility(View.VISIBLE);
				no_message.setText("");
			}
			break;
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks, which would otherwise keep rereading the database and refreshing the
		// adapter after the screen is gone.
		if (mc != null)
			mc.cancel();
	}

	/**
	 * Puts both tabs in the unselected state: indicator bars invisible, text and background
	 * colours swapped to the plain pair.
	 */
	public void changeTextColorAndBackGroundColor() {
		keping_zuoye_lin.setVisibility(View.INVISIBLE);
		yiping_zuye_lin.setVisibility(View.INVISIBLE);
		keping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		keping_zuoye.setBackgroundColor(getResources().getColor(
				R.color.app_background));
		yiping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		yiping_zuoye.setBackgroundColor(getResources().getColor(
				R.color.app_background));
	}
	@Override
	public void onRefresh() {
		// Called by DragListView on pull-to-refresh and by the handed-in tab; a new adapter makes
		// the list show homework again.
		nowpage = 0;
		courseStudies.clear();
		homeWorkAdapter=new HomeWorkAdpter();
		mListView.setAdapter(homeWorkAdapter);
		courseStudy13All();
	}

	@Override
	public void onLoadMore() {
		// The next page is appended to courseStudies without clearing it.
		nowpage = nowpage + 1;
		courseStudy13All();
	}

	/**
	 * 描述：已交作业查询.
	 *
	 */
	private void courseStudy13All() {
		// Asynchronous; the response's "list" value is itself JSON whose own "list" holds the
		// CourseStudy array.
		SendRequest.courseStudy13All(MyWorkListActivity.this, Util.getUser()
				.getUserId(), nowpage, pagesize, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					try {
						Map<String, String> josn = JsonUtil.getJosn(map
								.get("list"));
						// If parsing throws, the exception is caught, a toast is shown and the
						// list keeps its earlier contents.
						courseStudies.addAll(JSONArray.parseArray(
								josn.get("list"), CourseStudy.class));							
						homeWorkAdapter.notifyDataSetChanged();						
					} catch (Exception e) {
						Util.Toast(MyWorkListActivity.this,
								"");
					}
				} else {
					// A null response picks its toast by whether this was the first page or a
					// later one.
					if (nowpage==0) {
						Util.Toast(MyWorkListActivity.this,
								"");
					} else {
						Util.Toast(MyWorkListActivity.this,
								"");
					}					
				}
			}

			@Override
			public void onFinish() {
				// Runs after each request ends, so the refresh and load-more headers stop and the
				// spinner hides.
				mListView.stopRefresh();
				loading.setVisibility(View.GONE);
				mListView.stopLoadMore();
			}

			@Override
			public void error(Throwable tx) {

			}
		});		
	}
		/**
		 * Gives the inner adapters the activity as their Context.
		 */
		private Context getActivity(){
			return MyWorkListActivity.this;
		}
		/**
		 * Rows map one-to-one onto courseStudies, so the list must not change without
		 * notifyDataSetChanged being called.
		 */
		class HomeWorkAdpter extends BaseAdapter{

			private LayoutInflater inflater;
			
			public HomeWorkAdpter() {
				super();
				inflater=LayoutInflater.from(getActivity());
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
			public View getView(final int position, View conVertView,
					ViewGroup parent) {
				Holder holder;
				// A new row is inflated only when there is no recycled view; the holder stored in
				// its tag avoids repeated lookups.
				if (conVertView==null) {
					conVertView=inflater.inflate(R.layout.item_course_study, null);
					holder=new Holder();
					ViewUtils.inject(holder,conVertView);
					conVertView.setTag(holder);
				} else {
					holder=(Holder) conVertView.getTag();
				}
				holder.name.setText(courseStudies.get(position).getTitle());
				// The listener is set again on every bind so a recycled row opens the item now at
				// this position, passing courseId, workId and title.
				conVertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),HomeWorkMessageActivity.class);
						intent.putExtra("courseId", courseStudies.get(position).getCourseId());
						intent.putExtra("workId", courseStudies.get(position).getId());
						intent.putExtra("title", courseStudies.get(position).getTitle());
						startActivity(intent);	
					}
				});
				return conVertView;
			}
			
			class Holder{
				@ViewInject(R.id.name)
				private TextView name;
			}
			
		}
		
		/**
		 * Replaced wholesale on tab clicks and timer ticks; UploadAdapter reads this field on each
		 * call, so notifyDataSetChanged shows the newest list.
		 */
		private List<UploadInfo> uploadInfos=new ArrayList<UploadInfo>();

		class UploadAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return uploadInfos.size();
			}

			@Override
			public Object getItem(int position) {
				return uploadInfos.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
					Holder holder;
					if (convertView == null) {
						holder = new Holder();
					convertView = LayoutInflater.from(MyWorkListActivity.this)
							.inflate(R.layout.item_upload_item, null);
					ViewUtils.inject(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				// The message is split on commas and the first field is shown as the work name; a
				// message without a comma is shown whole.
				String[] name=uploadInfos.get(position).getMessage().split(",");
				holder.work_name.setText(name[0]);
				holder.name.setText(uploadInfos.get(position).getName());
				// States 1 to 4 each write progress text built from the current and total sizes;
				// state 2 also hides the progress bar.
				switch (uploadInfos.get(position).getState()) {
				case 1:
					holder.zhuangtai.setText(""+ FileUtil.formatFileSize(uploadInfos.get(position).getNowLength()) + ""
							+ FileUtil.formatFileSize(uploadInfos.get(position).getTotalLength()));
					break;
				case 2:
					holder.download_pb.setVisibility(View.INVISIBLE);
					holder.zhuangtai.setText(""
							+ FileUtil.formatFileSize(uploadInfos.get(position).getNowLength()) + ""
							+ FileUtil.formatFileSize(uploadInfos.get(position).getTotalLength()));
					break;
				case 3:
					holder.zhuangtai.setText("\ufffd\u0234\ufffd\ufffd\u03f4\ufffd\t\t"
							+ FileUtil.formatFileSize(uploadInfos.get(position).getNowLength()) + ""
							+ FileUtil.formatFileSize(uploadInfos.get(position).getTotalLength()));
					break;
				case 4:
					holder.zhuangtai.setText(""
							+ FileUtil.formatFileSize(uploadInfos.get(position).getNowLength()) + ""
							+ FileUtil.formatFileSize(uploadInfos.get(position).getTotalLength()));
					break;

				default:
					break;
				}
				// Integer percentage from long arithmetic: 512 bytes of 2048 gives 512 * 100 /
				// 2048 = 25.
				holder.download_pb.setProgress((int) (uploadInfos.get(position).getNowLength() * 100 / uploadInfos.get(
						position).getTotalLength()));

				return convertView;
			}

			class Holder {
				@ViewInject(R.id.name)
				private TextView name;// 上传的名字。
				@ViewInject(R.id.work_name)
				private TextView work_name;
				@ViewInject(R.id.zhuangtai)
				private TextView zhuangtai;// 上传的状态
				@ViewInject(R.id.download_pb)
				private ProgressBar download_pb;
				
			}
		}
		//是一个计时器  每一秒钟调用一次
		class MyCount extends CountDownTimer {
			/**
			 * The total time and tick interval are in milliseconds.
			 */
			public MyCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick rereads every upload record so the progress text and bars follow the
				// upload.
				uploadInfos=UploadDAO.getAllUploadInfo(MyWorkListActivity.this);
				uploadAdapter.notifyDataSetChanged();
			}
		}
}
