/*
 * Shows one course's detail screen. onCreate reads the course id from the launching intent, starts
 * a course_detail request, and checks the local database for a saved CollectCourse row to decide
 * whether the collect button is shown. The response callback fills the text views, loads the cover
 * image and builds the function grid: one fixed first entry followed by the server's categories. A
 * grid click starts another activity chosen by the entry's title. A tap on the collect button
 * stores the course as JSON and hides the button. The fields course, allCourse and functions are
 * written only by the response callback and read by both click handlers, so those handlers do
 * their work only after a response has arrived.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalbetra.bean.CollectCourse;
import com.zalbetra.bean.Course;
import com.zalbetra.bean.CourseFunction;
import com.zalbetra.ui.MyGridView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.course.adapter.CourseMessageAdapter;
import com.zalbetra.web.Web;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CourseMessage extends Activity {

	/**
	 * Read from the "courseid" intent extra, which is null if the caller did not put it. It is
	 * sent as the request's "id", used as the database key for saved rows, and passed on to every
	 * activity this screen starts.
	 */
	private String courseid;
	@ViewInject(R.id.kc_jieshao)
	private TextView kc_jieshao;
	@ViewInject(R.id.xx_renshu)
	private TextView xx_renshu;
	@ViewInject(R.id.fb_zhuangtai)
	private TextView fb_zhuangtai;
	@ViewInject(R.id.kk_shijian)
	private TextView kk_shijian;
	@ViewInject(R.id.js_shijian)
	private TextView js_shijian;
	@ViewInject(R.id.sy_zhuanye)
	private TextView sy_zhuanye;
	@ViewInject(R.id.kc_xueshi)
	private TextView kc_xueshi;
	@ViewInject(R.id.sq_fangshi)
	private TextView sq_fangshi;
	@ViewInject(R.id.kc_leixing)
	private TextView kc_leixing;
	@ViewInject(R.id.ss_yuanxi)
	private TextView ss_yuanxi;
	@ViewInject(R.id.sy_renqun)
	private TextView sy_renqun;

	@ViewInject(R.id.teachers)
	private TextView teachers;
	@ViewInject(R.id.ss_xueke)
	private TextView ss_xueke;
	@ViewInject(R.id.myGridView)
	private MyGridView myGridView;

	@ViewInject(R.id.top_title)
	private TextView top_title;
	/**
	 * allCourse is the parsed "list" object, whose course, category and channel getters return
	 * further JSON strings. course is parsed from allCourse.getCourse(). Both stay null until a
	 * response with those parts arrives.
	 */
	private Course course,allCourse;
	/**
	 * Backs the grid. Index 0 is always the fixed entry with id "-1", and each response clears the
	 * list and rebuilds it.
	 */
	private List<CourseFunction> functions = new ArrayList<CourseFunction>();

	private List<CourseFunction> courseFunctions = new ArrayList<CourseFunction>();

	/**
	 * Screen size in pixels, taken in onCreate. The width is also passed to the grid adapter.
	 */
	private int width, height;
	@ViewInject(R.id.course_image)
	private ImageView course_image;

	@ViewInject(R.id.loading)
	private LinearLayout loading;
	
	@ViewInject(R.id.right_type)
	private ImageView right_type;
	private DbUtils dbUtils;
	
	/**
	 * Twelve rows, each a title string and a drawable, handed to the grid adapter. The titles must
	 * stay identical to the case labels in the grid click switch, since routing compares strings.
	 * Row 0 is overwritten in place once the course has ended.
	 */
	private Object kecheng[][] = { { "\ufffd\ufffd\u02bc\u0467\u03f0", R.drawable.baoming },
			{ "\ufffd\u03b3\u033d\ufffd\ufffd\ufffd", R.drawable.kc_jieshao }, { "\ufffd\ufffd\ufffd\u02f1\ufffd\u05fc", R.drawable.kh_biaozhun },
			{ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", R.drawable.cj_wenti }, { "\ufffd\u06fa\ufffd\ufffd\ufffd\ufffd\ufffd", R.drawable.zh_taolun },
			{ "\u0467\u03f0\ufffd\ufffd\u0333", R.drawable.zh_taolun }, { "\u0467\u03f0\ufffd\ufffd\ufffd\ufffd", R.drawable.xx_ziliao },
			{ "\ufffd\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd", R.drawable.xx_ziliao }, { "\ufffd\u03b3\ufffd\ufffd\ufffd\ufffd\ufffd", R.drawable.kc_pinglun },
			{ "\ufffd\u0536\ufffd\ufffd\ufffd", R.drawable.zidingyi }, { "\u0467\u03f0\ufffd\ufffd\ufffd\ufffd", R.drawable.xx_fangfa },
			{ "\ufffd\ufffd\ufffd", R.drawable.xx_jianjie } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_message);
		// Injection has to come after setContentView so the @ViewInject fields find their views;
		// the @OnClick binding for onclick is set up here too.
		ViewUtils.inject(this);
		
		dbUtils = DbUtils.create(this);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		// Stays visible until the request's onFinish hides it.
		loading.setVisibility(View.VISIBLE);
		courseid = getIntent().getStringExtra("courseid");
		top_title.setText("\ufffd\u03b3\ufffd\ufffd\ufffd\u03f8");
		// Only starts the request; the views and the grid are filled later in its callback.
		getCourseMessage();
		right_type.setVisibility(View.VISIBLE);
		
		try {
			// Any stored row for this course id counts as already collected, so the button is
			// hidden. With no row, the button shows the new_collect1 icon. If the query throws,
			// the exception is ignored and the button stays visible from the line above.
			List<CollectCourse> collectCourses=dbUtils.findAll(Selector.from(CollectCourse.class).where("courseid", "=", courseid));
			if(collectCourses!=null && collectCourses.size()>0){
				right_type.setVisibility(View.GONE);
			}else{
				right_type.setVisibility(View.VISIBLE);
				right_type.setImageResource(R.drawable.new_collect1);
			}
		} catch (Exception e) {
		}
		
	}

	@OnClick({ R.id.top_back, R.id.right_type })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.right_type:
			// The course is set only after the detail response arrives; until then a tap saves
			// nothing.
			if (course == null)
				break;
			try {
				// The saved row holds state 1, the course id, the whole course serialized by
				// fastjson and the current time formatted as text. If saving throws, no toast
				// appears and the button stays visible, so the user can tap again.
				CollectCourse _course=new CollectCourse();
				_course.setState(1);
				_course.setCourseid(courseid);
				_course.setMessage(JSONObject.toJSONString(course));
				_course.setTime(Util.getTime("yyyy-MM-dd HH:mm:ss"));
				dbUtils.save(_course);
				Util.Toast(this, "\ufffd\u0572\u0633\u0279\ufffd");
				// Hiding the button after a successful save keeps this screen from saving the same
				// course twice.
				right_type.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	public void getCourseMessage() {
		RequestParams params = new RequestParams();
		// The request carries one parameter, id, taken from courseid.
		params.put("id", courseid);
		Util.asynTask(CourseMessage.this, Web.course_detail, params,
				new MyIAsynTask() {
					@Override
					public void updateUI(Map<String, String> map) {
						// A null response shows a toast and stops. A response without "list" or
						// without its course stops silently. In all cases onFinish still hides the
						// loading view.
						if (Util.isNull(map)) {
							Util.Toast(CourseMessage.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
							return;
						}
						if (Util.isNull(map.get("list")))
							return;
						// The "list" value is parsed as a Course, and its course field is a second
						// JSON string that is parsed again below.
						allCourse=JSONObject.parseObject(map.get("list"),
								Course.class);
						if (!Util.isNull(allCourse.getCourse())) {
							course=JSONObject.parseObject(allCourse.getCourse(),
									Course.class);
							top_title.setText(course.getTitle());
							xx_renshu.setText("\u0467\u03f0\ufffd\ufffd\ufffd\ufffd" + course.getUserNumberChecked()
									+ "\ufffd\ufffd");
							if (course.getStatus().equals("0"))
								fb_zhuangtai.setText("\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\ufffd\ufffd\u0477\ufffd\ufffd\ufffd");
							// String.replace drops every ".0" in the string, not only a trailing
							// one, so "08:30:00.0" becomes "08:30:00".
							kk_shijian.setText("\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48fa"
									+ course.getStartTime().replace(".0", ""));
							js_shijian.setText("\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48fa"
									+ course.getEndTime().replace(".0", ""));
							sy_zhuanye.setText("\ufffd\ufffd\ufffd\ufffd\u05e8\u04b5\ufffd\ufffd"
									+ course.getSpeciality());
							kc_xueshi.setText("\ufffd\u03b3\ufffd\u0467\u02b1\ufffd\ufffd" + course.getCourseTime() + "\u0467\u02b1");
							sq_fangshi.setText("\ufffd\ufffd\ufffd\ubdfd\u02bd\ufffd\ufffd");
							// Every "1_" is removed, so "1_X" is shown as "X".
							kc_leixing
									.setText("\ufffd\u03b3\ufffd\ufffd\ufffd\ufffd\u0363\ufffd"
											+ course.getCourseType()
													.replace("1_", ""));
							// Only the text after the last comma is shown: "A,B,C" shows "C", and
							// a value without a comma is shown whole.
							ss_yuanxi.setText("\ufffd\ufffd\ufffd\ufffd\u053a\u03f5\ufffd\ufffd"
									+ course.getDepartmentname().split(	",")[course.getDepartmentname().split(	",").	length - 1]);
							// An empty or null level shows the label with nothing after it.
							if(!TextUtils.isEmpty(course.getLevel())){
								sy_renqun.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u023a\ufffd\ufffd"
										+ course.getLevel().replace("1_", ""));
							}else{
								sy_renqun.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u023a\ufffd\ufffd");
							}
							// The teachers value is parsed as HTML, so tags in it are rendered,
							// not shown as text.
							teachers.setText(Html.fromHtml(course.getTeachers()));
							ss_xueke.setText("\ufffd\ufffd\ufffd\ufffd\u0467\ufffd\u01a3\ufffd"
									+ course.getSubject02());
							kc_jieshao.setText(course.getDescription());

							// The cover URL is Web.course_base followed by the course's cover
							// path. Only the completion callback acts: it scales the bitmap to the
							// full screen width and two fifths of the height, for example 1080 by
							// 1920 gives 1080 by 768. A failed or cancelled load leaves the view
							// unchanged.
							ImageLoader.getInstance().displayImage(Web.course_base + course.getCover(), course_image, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									
								}
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									
								}
								@Override
								public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
									 course_image.setImageBitmap(Util.zoomBitmap(loadedImage, width, height*2/5));
								}
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
								}
							});
						} else
							return;
						
						// once the course's end time has passed, the first entry switches to its closed label and grey icon
						Date date = new Date();
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							// The end time is compared in milliseconds with the current time. If
							// parsing fails, the stack trace is printed and row 0 keeps its open
							// title and icon.
							Date endDate = format.parse(course.getEndTime()
									.replace(".0", ""));
							if (date.getTime() > endDate.getTime()) {
								kecheng[0][0] = "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd";
								kecheng[0][1] = R.drawable.baoming_hui;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The title is copied from kecheng row 0 after any end-time swap, so the
						// grid and the click switch see the same string.
						CourseFunction courseFunction = new CourseFunction();
						courseFunction.setTitle(kecheng[0][0].toString());
						courseFunction.setId("-1");
						// Without the clear, a second response would append a second copy of every
						// entry.
						functions.clear();
						functions.add(courseFunction);
						if (!Util.isNull(allCourse.getCategory())) {
							functions.addAll(JSONArray
									.parseArray(
											allCourse.getCategory(),
											CourseFunction.class));
						}
						// The adapter and click handling are attached whether or not the server
						// sends categories, so the fixed first entry is always shown.
						myGridView.setAdapter(new CourseMessageAdapter(
								CourseMessage.this, width, functions,
								kecheng));
						myGridView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view, int position, long id) {
										// Entries are routed by title string, not position.
										// After the end-time swap, row 0 has the closed title,
										// whose case opens nothing.
										switch (functions.get(position)
												.getTitle()) {
										case "\ufffd\ufffd\u02bc\u0467\u03f0":
											// Without a logged-in user, this entry opens the login
											// screen and does not open the course.
											if (Util.getUser() == null) {
												Util.ToIntent(
														CourseMessage.this,
														UserLogin.class);
												return;
											}
											Intent _intent = new Intent(
													CourseMessage.this,
													LearningCourses.class);
											_intent.putExtra("courseid",
													courseid);
											_intent.putExtra("title",
															course.getTitle());
											_intent.putExtra("imurl",
															course.getCover());
											startActivity(_intent);
											return;
										// Each known title below starts its activity with the
										// course id and returns, which skips the generic detail
										// screen at the end.
										case "\ufffd\u03b3\u033d\ufffd\ufffd\ufffd":
											Intent intent_expend = new Intent(
													CourseMessage.this,
													CourseExpendActivity.class);
											intent_expend.putExtra("id",
													courseid);
											startActivity(intent_expend);
											return;
										case "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd":
											Intent intent_problems = new Intent(
													CourseMessage.this,
													CourseCommonProblems.class);
											intent_problems.putExtra(
													"id", courseid);
											CourseMessage.this
													.startActivity(intent_problems);
											return;
										// Both titles open the same materials list.
										case "\ufffd\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd":
										case "\u0467\u03f0\ufffd\ufffd\ufffd\ufffd":
											Intent intent_materials = new Intent(
													CourseMessage.this,
													LearningMaterialsList.class);
											intent_materials.putExtra("id",
													courseid);
											CourseMessage.this
													.startActivity(intent_materials);
											return;
										// Both titles open the same discussion list.
										case "\ufffd\u06fa\ufffd\ufffd\ufffd\ufffd\ufffd":
										case "\u0467\u03f0\ufffd\ufffd\u0333":
											Intent intent_comment = new Intent(
													CourseMessage.this,
													ComprehensiveDiscussionList.class);
											intent_comment.putExtra("id",
													courseid);
											CourseMessage.this
													.startActivity(intent_comment);
											return;
										case "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd":
											return;
										default:
											break;
										}
										// Titles that match no case, such as server-sent
										// categories, open the detail screen with the course title
										// and the clicked entry's own id.
										Intent intent = new Intent(
												CourseMessage.this,
												CourseExpandDetailActivity.class);
										intent.putExtra("name",
												course.getTitle());
										intent.putExtra("id",
												functions.get(position)
														.getId());
										CourseMessage.this
												.startActivity(intent);

									}
								});

						// Filled from the channel JSON at the end of each response that has one;
						// without one, the list keeps its previous value.
						if (!Util.isNull(allCourse.getChannel())) {
							courseFunctions = JSONArray
									.parseArray(
											allCourse.getChannel(),
											CourseFunction.class);
						}
					}

					@Override
					public void onFinish() {
						// Hides the loading view that onCreate showed.
						loading.setVisibility(View.GONE);
					}

					@Override
					public void error(Throwable throwable) {
						
					}
				});
	}

}
