/*
 * Lists other users' submissions for the homework whose id comes in the "workId" extra, split into
 * two tabs. onCreate and the yiping_zuye tab load one list, and the keping_zuoye tab loads the
 * other. Both requests write the same reviewHomeworks field and set a fresh adapter over it.
 * Switching tabs first resets both tabs to the unselected look, then highlights the one clicked.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.ReviewHomework;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 作业评审
 * 
 */
@ContentView(R.layout.activity_review_homework)
public class ReviewHomeworkActivity extends Activity {

	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.yiping_zuye)
	private TextView yiping_zuoye;
	@ViewInject(R.id.keping_zuoye)
	private TextView keping_zuoye;

	@ViewInject(R.id.listView)
	private ListView listView;
	
	@ViewInject(R.id.yiping_zuye_lin)
	private LinearLayout yiping_zuye_lin;
	@ViewInject(R.id.keping_zuoye_lin)
	private LinearLayout keping_zuoye_lin;
	private String workId;
	
	/**
	 * Shared by both tabs; the adapter reads this field, so whichever response arrived last
	 * decides the rows shown.
	 */
	private List<ReviewHomework> reviewHomeworks = new ArrayList<ReviewHomework>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText("");
		workId = getIntent().getStringExtra("workId");
		// Util.getUser() is dereferenced while the request is built, so a missing user throws here
		// and the exception is only printed.
		try {
			getCourseStudyWorkOthersDone();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.top_back, R.id.yiping_zuye, R.id.keping_zuoye })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.yiping_zuye:
			// Resetting both tabs first leaves only the clicked one with its underline layout
			// shown and its colors swapped.
			changeTextColorAndBackGroundColor();
			yiping_zuye_lin.setVisibility(View.VISIBLE);
			keping_zuoye_lin.setVisibility(View.INVISIBLE);
			yiping_zuoye.setTextColor(getResources().getColor(R.color.app_background));
			yiping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			try {
				getCourseStudyWorkOthersDone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.keping_zuoye:
			changeTextColorAndBackGroundColor();
			keping_zuoye_lin.setVisibility(View.VISIBLE);
			yiping_zuye_lin.setVisibility(View.INVISIBLE);
			keping_zuoye.setTextColor(getResources().getColor(R.color.app_background));
			try {
				getCourseStudyWorkOthersTodo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			keping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			break;
		}
	}
	
	
	
	/**
	 * Puts both tabs in the unselected state, with underline layouts hidden, text in bg and
	 * background in app_background. The selected tab then reverses those two colors.
	 */
	public void changeTextColorAndBackGroundColor(){
		keping_zuoye_lin.setVisibility(View.INVISIBLE);
		yiping_zuye_lin.setVisibility(View.INVISIBLE);
		keping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		keping_zuoye.setBackgroundColor(getResources().getColor(R.color.app_background));
		yiping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		yiping_zuoye.setBackgroundColor(getResources().getColor(R.color.app_background));
	}
	
	
	
	private void getCourseStudyWorkOthersDone() throws Exception{
		SendRequest.getCourseStudyWorkOthersDone(this, workId, Util.getUser().getUserId(), new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> data) {
				if(data!=null){
					// An empty or absent list leaves the previous adapter in place, so rows from
					// an earlier response stay on screen beside the toast.
					if(!TextUtils.isEmpty(data.get("list"))){
						reviewHomeworks = JSONArray.parseArray(data.get("list"), ReviewHomework.class);
						listView.setAdapter(new ReviewHomeWorkAdapter());
					}else {
						Util.Toast(ReviewHomeworkActivity.this, "");
					}
				}else {
					Util.Toast(ReviewHomeworkActivity.this, "");
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void error(Throwable t) {
				
			}
		});
	}
	
	
	private void getCourseStudyWorkOthersTodo() throws Exception{
		SendRequest.getCourseStudyWorkOthersTodo(this, workId, Util.getUser().getUserId(), new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> data) {
				if(data!=null){
					if(!TextUtils.isEmpty(data.get("list"))){
						reviewHomeworks = JSONArray.parseArray(data.get("list"), ReviewHomework.class);
						listView.setAdapter(new ReviewHomeWorkAdapter());
					}else {
						Util.Toast(ReviewHomeworkActivity.this, "");
					}
				}else {
					Util.Toast(ReviewHomeworkActivity.this, "");
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void error(Throwable t) {
				
			}
		});
	}
	
	/**
	 * Reads reviewHomeworks at call time rather than holding its own copy, which is why a new
	 * adapter is set after each new list.
	 */
	class ReviewHomeWorkAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return reviewHomeworks.size();
		}

		@Override
		public Object getItem(int position) {
			return reviewHomeworks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Recycles rows: a new row gets a Holder bound by ViewUtils and stored as its tag, and
			// a reused row reads its Holder back.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(ReviewHomeworkActivity.this).inflate(R.layout.item_review_homework, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			holder.name.setText(reviewHomeworks.get(position).getUserName());
			// createTime must be a decimal string of epoch milliseconds; anything else makes
			// Long.parseLong throw while the row is being drawn.
			holder.user_time.setText(Util.getYmdhms(new Date(Long.parseLong(reviewHomeworks.get(position).getCreateTime()))));
			holder.score.setText(reviewHomeworks.get(position).getScore());
			
			// Every row gets the same fixed label in the caozuo column.
			holder.caozuo.setText("\ufffd\ufffd\ufffd\ufffd");
			
			return convertView;
		}
		
		class Holder {
		@ViewInject(R.id.user_score)
		private TextView score;
		@ViewInject(R.id.caozuo)
		private TextView caozuo;
		@ViewInject(R.id.user_name)
		private TextView name;
		@ViewInject(R.id.user_time)
		private TextView user_time;
	}
		
	}

}
