/*
 * Hosts the study screen of one course. A row of six radio tabs switches between fragments stacked
 * in one container, and a banner shows the course image scaled to the screen. A Handler lets the
 * announcement fragment open a detail screen. Fragments are created lazily on first selection,
 * added once and recorded in map under their tab index. Every switch hides each recorded fragment
 * and shows the chosen one in a single transaction. The course id from the Intent is copied into
 * each fragment before it is added.
 */
package com.zalbetra.view.course;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalbetra.bean.CourseAnnouncement;
import com.zalbetra.ui.HomeFragmentAdapter;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.course.fragment.CourseAnnouncementFragment;
import com.zalbetra.view.course.fragment.CourseContentFragment;
import com.zalbetra.view.course.fragment.HomeworkFragment;
import com.zalbetra.view.course.fragment.LearningRecordFragment;
import com.zalbetra.view.course.fragment.QuestionTestFragment;
import com.zalbetra.view.course.fragment.StudyBuddyFragment;
import com.zalbetra.web.Web;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开始学习页面
 */
@ContentView(R.layout.learning_courses)
public class LearningCourses extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{

	@ViewInject(R.id.cs_lianx)private RadioButton cs_lianx;
	@ViewInject(R.id.kc_gonghao)private RadioButton kc_gonghao;
	@ViewInject(R.id.kc_neirong)private RadioButton kc_neirong;
	@ViewInject(R.id.kh_zuoye)private RadioButton kh_zuoye;
	@ViewInject(R.id.xx_huoban)private RadioButton xx_huoban;
	@ViewInject(R.id.xx_jilu)private RadioButton xx_jilu;
	@ViewInject(R.id.home_group)private RadioGroup home_group;
	@ViewInject(R.id.top_title)private TextView top_title;
	@ViewInject(R.id.course_image)private ImageView course_image;
	/**
	 * Screen width and height in pixels, taken in onCreate and used for the tab widths and the
	 * banner size.
	 */
	private int width=0,height;
	private List<Fragment> list;
	
	/**
	 * Maps tab index 0 to 5 to the fragment already added for that tab. Only tabs visited so far
	 * have entries.
	 */
	private Map<Integer, Fragment> map=new HashMap<Integer, Fragment>();
	
	private HomeFragmentAdapter adapter;
	/**
	 * Read from the "courseid" Intent extra and copied into each fragment when it is created.
	 */
	private String courseid="";

	@ViewInject(R.id.lin_top)private LinearLayout lin_top;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Given to the announcement fragment. A message with what 1 must carry a
		// CourseAnnouncement, whose title and expandData open CourseContentActivity. Other values
		// are ignored.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:											//显示详情
					CourseAnnouncement ca=(CourseAnnouncement)msg.obj;
					Intent intent=new Intent(LearningCourses.this, CourseContentActivity.class);
					intent.putExtra("title", ca.getTitle());
					intent.putExtra("content", ca.getExpandData());
					startActivity(intent);
					break;

				default:
					break;
				}
			}
			
		};
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		home_group.setOnCheckedChangeListener(this);
		courseid=getIntent().getStringExtra("courseid");
		width=dm.widthPixels;
		height=dm.heightPixels;
		// Each of the six tabs is set to a quarter of the screen width, so 1080 px gives 270 px
		// per tab and 1620 px for the whole row.
		changeWidth(width/4, kc_gonghao,kc_neirong,cs_lianx,kh_zuoye,xx_huoban,xx_jilu);

		top_title.setText(getIntent().getStringExtra("title"));

		// The image path from the "imurl" extra is appended to the course base URL.
		ImageLoader.getInstance().displayImage(Web.course_base+getIntent().getStringExtra("imurl"), course_image, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				 // The loaded bitmap is rescaled to the full screen width and two fifths of the
				 // screen height, so a 1080 by 1920 screen gives 1080 by 768.
				 course_image.setImageBitmap(Util.zoomBitmap(loadedImage, width, height*2/5));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// The announcement tab is built and committed here. The later setCurrentFragment(0)
		// therefore finds it non-null, skips creation and only runs the hide/show pass.
		ftd=getSupportFragmentManager().beginTransaction();
		courseAnnouncementFragment=new CourseAnnouncementFragment();
		courseAnnouncementFragment.courseid=this.courseid;
		courseAnnouncementFragment.setHandler(handler);
		ftd.add(R.id.content_fragment, courseAnnouncementFragment);
		ftd.commit();
		map.put(0, courseAnnouncementFragment);
		setCurrentFragment(0);
	}

	@OnClick(R.id.top_back)
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads each view's params as LinearLayout params, so every view passed must sit in a
	 * LinearLayout or the cast throws ClassCastException.
	 */
	public void changeWidth(int width,View...view ){
		for (int i = 0; i < view.length; i++) {
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) view[i].getLayoutParams(); //取控件当前的布局参数
			linearParams.width = width;// 控件的宽强制设成width
			view[i].getLayoutParams();
		}
		
	}

	/**
	 * Each setCurrentFragment call starts a new transaction, stores it here and commits it.
	 */
	private FragmentTransaction ftd;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unrecognized id leaves num at 0 and falls back to the announcement tab.
		int num=0;
		switch (checkedId) {
		case R.id.kc_gonghao:num=0;break;
		case R.id.kc_neirong:num=1;break;
		case R.id.cs_lianx:num=2;break;
		case R.id.kh_zuoye:num=3;break;
		case R.id.xx_huoban:num=4;break;
		case R.id.xx_jilu:num=5;break;
		default:break;
		}
		setCurrentFragment(num);
	}
	
	
	private CourseContentFragment courseContentFragment;			//课程内容
	private QuestionTestFragment questionTestFragment;				//测试
	private HomeworkFragment homeworkFragment;						//作业fragment
	private StudyBuddyFragment studyBuddyFragment;					//学习伙伴
	private LearningRecordFragment learningRecordFragment;			//学习记录
	private CourseAnnouncementFragment courseAnnouncementFragment;	//课程公告
	
	/**
	 * For i from 0 to 5, builds the tab's fragment on first use, passes it the course id, adds it
	 * to content_fragment and records it in map. An existing fragment is reused unchanged. Then
	 * every recorded fragment is hidden and the chosen one is shown. For example, with tabs 0 and
	 * 4 visited, choosing 4 again hides both and shows the buddy fragment without rebuilding it.
	 */
	public void setCurrentFragment(int i){
		ftd=getSupportFragmentManager().beginTransaction();
		switch (i) {
		case 0:
			if(null==courseAnnouncementFragment){
				courseAnnouncementFragment=new CourseAnnouncementFragment();
				courseAnnouncementFragment.courseid=this.courseid;
				courseAnnouncementFragment.setHandler(handler);
				ftd.add(R.id.content_fragment, courseAnnouncementFragment);
				map.put(0, courseAnnouncementFragment);
			}
			break;
		case 1:
			if(null==courseContentFragment){
				courseContentFragment=new CourseContentFragment();
				courseContentFragment.courseid=this.courseid;
				ftd.add(R.id.content_fragment, courseContentFragment);
				map.put(1, courseContentFragment);
			}
			break;
		case 2:
			if(null==questionTestFragment){
					questionTestFragment=new QuestionTestFragment();
					questionTestFragment.courseid=this.courseid;
					ftd.add(R.id.content_fragment, questionTestFragment);
					map.put(2, questionTestFragment);
				}
			break;
		case 3:
			if(null==homeworkFragment){
						homeworkFragment=new HomeworkFragment();
						homeworkFragment.courseid=this.courseid;
						// Besides the course id, the homework tab also receives the raw "imurl"
						// extra, without the base URL.
						homeworkFragment.imageUrl=getIntent().getStringExtra("imurl");
						ftd.add(R.id.content_fragment, homeworkFragment);
						map.put(3, homeworkFragment);
					}
			break;
		case 4:
			if(null==studyBuddyFragment){
						studyBuddyFragment=new StudyBuddyFragment();
						studyBuddyFragment.courseId=courseid;
						ftd.add(R.id.content_fragment, studyBuddyFragment);
						map.put(4, studyBuddyFragment);
					}
			break;
		case 5:
			if(null==learningRecordFragment){
						learningRecordFragment=new LearningRecordFragment();
						learningRecordFragment.coursrId=courseid;
						ftd.add(R.id.content_fragment, learningRecordFragment);
						map.put(5, learningRecordFragment);
					}
			break;
		default:
			break;
		}
		// A fragment added in this same transaction is also hidden here and then shown by the next
		// line, so only the chosen index ends up visible.
		for(Integer key:map.keySet()){
			ftd.hide(map.get(key));
		}
		ftd.show(map.get(i));
		ftd.commit();
	}
	
	/**
	 * Holds the announcement popup built by startPopupWindow; its back button dismisses it.
	 */
	private PopupWindow distancePopup = null;

	private void getPopupWindow() {
		if (null != distancePopup && distancePopup.isShowing()) {
			distancePopup.dismiss();
		}
	}

	private void initpoputwindow(View layout) {
		// Full width and content height. Focusable plus outside-touchable, together with a
		// background drawable, lets a tap outside dismiss it.
		distancePopup = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
		distancePopup.setAnimationStyle(R.style.popupanimation);
	}
	
	/**
	 * Inflates the announcement layout and sets its title text. It loads message as UTF-8 HTML
	 * with no base URL into the layout's WebView, then wraps the view in a new popup. Creating the
	 * popup does not show it.
	 */
	private void startPopupWindow(String titleName,String message) {
		View pview = getLayoutInflater().inflate(R.layout.popup_announce,
				null, false);
		WebView webView=(WebView)pview.findViewById(R.id.webView);
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) webView.getLayoutParams();
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The WebView's layout params object gets the full screen size in pixels.
		linearParams.width=dm.widthPixels;
		linearParams.height=dm.heightPixels;
		webView.getLayoutParams();
		TextView title=(TextView)pview.findViewById(R.id.top_title);
		title.setText(titleName);
		webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
		// The popup's back button only dismisses the popup, not the activity.
		pview.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				distancePopup.dismiss();
			}
		});
		this.initpoputwindow(pview);
	}
	
}
