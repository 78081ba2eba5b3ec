/*
 * Runs a timed course exercise. On creation it fetches the exercise for the "exid" intent extra,
 * parses the response into questions, their choices and exercise metadata, and shows them in a
 * list whose row layout depends on each question's type. Each row's pick is stored in a
 * TestCourseStudy wrapper; the row's tap handlers update that wrapper and then ask the adapter to
 * redraw. A countdown started from the exercise time rewrites the count_down text every second,
 * and a scroll listener slides the submit button in once the last row is fully visible. Tapping
 * submit walks the wrappers in list order, builds a JSON object keyed by question id and posts it
 * with the same exid.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.AnswerJson;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.start_test)
public class StartTestActivity2 extends Activity {

	@ViewInject(R.id.title_message)
	private TextView title_message;

	@ViewInject(R.id.top_title)
	private TextView top_title;

	@ViewInject(R.id.count_down)
	private TextView count_down;

	@ViewInject(R.id.description)
	private TextView description;

	@ViewInject(R.id.listView1)
	private ListView listView1;

	@ViewInject(R.id.send_answer)
	private TextView send_answer;

	/**
	 * Exercise id read from the launching intent in onCreate; both the fetch request and the
	 * submit request send it.
	 */
	private String exid;

	/**
	 * Top-level parsed response; its list, choiceList and exercise fields are themselves JSON
	 * strings that updateUI parses in a second step.
	 */
	private CourseStudy courseStudy;

	private CourseStudy exercise;

	/**
	 * Questions of the exercise in the order the response gives them; each one becomes one list
	 * row.
	 */
	private List<CourseStudy> courseStudies = new ArrayList<CourseStudy>();

	/**
	 * Flat list of choices for all questions, matched to its question by comparing parentId with
	 * the question's id.
	 */
	private List<CourseStudy> choiceList = new ArrayList<CourseStudy>();

	/**
	 * Backing list handed by reference to the adapter; it holds each question's pick and is what
	 * the submit branch reads.
	 */
	private List<TestCourseStudy> testCourseStudies = new ArrayList<StartTestActivity2.TestCourseStudy>();

	private SingleAdapter singleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before the fetch starts, because the fetch callback writes to the
		// injected views.
		ViewUtils.inject(this);
		exid = getIntent().getStringExtra("exid");
		getCourseStudyExerciseDoing();
	}

	@OnClick({ R.id.top_back, R.id.send_answer })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.send_answer:
			// The answer object is built by string concatenation: each judge or single question
			// appends "id":answer, with a comma before every entry except the first, which is
			// detected by the buffer still equalling "{". Fill questions add nothing. Example: a
			// single question q1 with select 2 gets the id of its second sorted choice as its
			// value.
			try {
				String subJson = "{";

				for (int k = 0; k < testCourseStudies.size(); k++) {
					AnswerJson answer;
					switch (testCourseStudies.get(k).getCourseStudy()
							.getTypeId()) {
					case "fill":
						break;
					case "judge":

						if (subJson.equals("{")) {
							subJson += "\""
									+ testCourseStudies.get(k).getCourseStudy()
											.getId() + "\"";

						} else {
							subJson += ",\""
									+ testCourseStudies.get(k).getCourseStudy()
											.getId() + "\"";

						}

						answer = new AnswerJson();
						switch (testCourseStudies.get(k).getSelect()) {
						case 1:
							answer.setValue("");
							break;

						case 2:
							answer.setValue("");
							break;

						default:
							break;
						}
						// Each answer also carries the question's getSequenceId2 value, set
						// whether or not the question was answered.
						answer.setSequenceId(testCourseStudies.get(k)
								.getCourseStudy().getSequenceId2());
						subJson += ":" + JSONObject.toJSONString(answer);
						break;

					case "single":

						if (subJson.equals("{")) {
							subJson += "\""
									+ testCourseStudies.get(k).getCourseStudy()
											.getId() + "\"";

						} else {
							subJson += ",\""
									+ testCourseStudies.get(k).getCourseStudy()
											.getId() + "\"";

						}

						answer = new AnswerJson();
						// select is 1-based (1 to 4, from the tapped image) and 0 means nothing
						// was chosen. Subtracting 1 gives the index into the sorted choice list,
						// so an unanswered question is sent with only its sequence id.
						if (testCourseStudies.get(k).getSelect() > 0)
							answer.setValue(testCourseStudies
									.get(k)
									.getList()
									.get(testCourseStudies.get(k).getSelect() - 1)
									.getId());
						answer.setSequenceId(testCourseStudies.get(k)
								.getCourseStudy().getSequenceId2());
						subJson += ":" + JSONObject.toJSONString(answer);
						break;
					default:
						break;
					}
				}
				subJson += "}";
				sendJieGuo(subJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	public void getCourseStudyExerciseDoing() {
		// Requests the exercise for the current user and exid; updateUI receives a map whose
		// "list" entry holds the whole response as JSON.
		SendRequest.getCourseStudyExerciseDoing(this, Util.getUser()
				.getUserId(), exid, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {

				try {
					// With a null map the list stays empty and no timer starts. An exception
					// thrown by any step below, such as a non-numeric exerciseTime, goes to the
					// empty catch and leaves only what was set before it.
					if (map != null) {
						courseStudy = JSONObject.parseObject(map.get("list"),
								CourseStudy.class);
						courseStudies = JSONArray.parseArray(
								courseStudy.getList(), CourseStudy.class);
						choiceList = JSONArray.parseArray(
								courseStudy.getChoiceList(), CourseStudy.class);
						exercise = JSONObject.parseObject(
								courseStudy.getExercise(), CourseStudy.class);

						title_message.setText("\ufffd\ufffd\ufffd\ufffd\u03f0\ufffd\ufffd "+exercise.getQuizNum()+""+exercise.getScore()+""+exercise.getExerciseTime()+"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

						top_title.setText(exercise.getTitle());
						description.setText("\t" + exercise.getDescription());

						// exerciseTime is read as minutes: "30" becomes 30*60*1000 = 1,800,000 ms,
						// ticking every 1000 ms.
						mc = new MyCount(Integer.parseInt(exercise
								.getExerciseTime())*60*1000, 1000);

						mc.start();

						for (int j = 0; j < courseStudies.size(); j++) {
							TestCourseStudy tcs = new TestCourseStudy();
							tcs.setCourseStudy(courseStudies.get(j));
							// Only single questions get a choice list; judge and fill wrappers
							// keep a null list.
							if (courseStudies.get(j).getTypeId()
									.equals("single")) {
								List<CourseStudy> choiceLists = new ArrayList<CourseStudy>();
								// Scans the whole choice list once per single question and keeps
								// the entries whose parentId matches.
								for (int i = 0; i < choiceList.size(); i++) {
									if (courseStudies
											.get(j)
											.getId()
											.equals(choiceList.get(i)
													.getParentId())) {
										choiceLists.add(choiceList.get(i));
									}
								}

								// Sorting by sequenceId decides which choice sits in slot A, B, C
								// or D. Submit indexes the same sorted list with select - 1, so
								// the displayed order and the submitted choice stay aligned.
								Collections.sort(
										choiceLists,
										new Comparator<CourseStudy>() {

											@Override
											public int compare(CourseStudy lhs,
													CourseStudy rhs) {

												return (lhs.getSequenceId())
														.compareTo(rhs
																.getSequenceId());
											}
										});

								tcs.setList(choiceLists);
							}
							testCourseStudies.add(tcs);
							singleAdapter = new SingleAdapter(testCourseStudies);
							listView1.setAdapter(singleAdapter);
							listView1.setOnScrollListener(new OnScrollListenerImple());
						}
					}

				} catch (Exception e) {

				}
			}

			@Override
			public void error(Throwable t) {

			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Posts the built answer JSON for exid; all three callbacks are empty, so nothing on screen
	 * reacts to the result or to an error.
	 */
	public void sendJieGuo(String jsonInfo) {
		SendRequest.courseStudyExerciseSubmit(this, exid, jsonInfo,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {

					}

					@Override
					public void error(Throwable t) {

					}

					@Override
					public void onFinish() {
					}

				});

	}

	/**
	 * These flags make each slide animation run once per change between shown and hidden instead
	 * of on every onScroll call; each branch sets one flag and clears the other.
	 */
	int show = 0;
	int hiiden = 0;

	// Slides the submit button in when the list reaches its bottom, out otherwise
	private class OnScrollListenerImple implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastItem is one past the last visible index. Example: first 5, visible 4 gives 9;
			// with 9 items in total the final row is at least partly on screen.
			int lastItem = firstVisibleItem + visibleItemCount;

			if ((lastItem) == totalItemCount) {
				System.out.println("Scroll to the listview last item");
				View lastItemView = listView.getChildAt(listView
						.getChildCount() - 1);
				// getBottom is measured inside the list, so comparing it with the list's height
				// tells whether the final row is fully shown or still cut off.
				int lastItemBottom = lastItemView.getBottom();
				int listviewBottom = listView.getHeight();

				if (lastItemBottom <= listviewBottom) {

					if (show == 0) {
						System.out
								.println("========Scroll to the listview bottom =============");
						// Offsets are multiples of the button's own height: it starts one height
						// below its place and moves up into it over 500 ms.
						TranslateAnimation mShowAction = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.0f);
						mShowAction.setDuration(500);
						send_answer.setAnimation(mShowAction);
						send_answer.setVisibility(View.VISIBLE);
						hiiden = 0;
						show = 1;
					}
				}

			} else {
				if (hiiden == 0) {
					// Reverse of the show animation: the button moves from its place to one height
					// below, and is then set to GONE.
					TranslateAnimation mHiddenAction = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
					mHiddenAction.setDuration(500);
					send_answer.setAnimation(mHiddenAction);
					send_answer.setVisibility(View.GONE);
					hiiden = 1;
					show = 0;
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView listview, int scrollState) {
		}

	}

	/**
	 * Each getView call inflates a new row instead of reusing convertView, so everything a row
	 * shows comes from its wrapper's question and select value.
	 */
	class SingleAdapter extends BaseAdapter {

		private List<TestCourseStudy> list;

		SingleAdapter(List<TestCourseStudy> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Type ids other than single, fill and judge fall through to default and return
			// convertView unchanged.
			switch (list.get(position).getCourseStudy().getTypeId()) {
			case "single":

				convertView = LayoutInflater.from(StartTestActivity2.this)
						.inflate(R.layout.item_single_hoice, null);
				SingleHolder sHolder = new SingleHolder();

				ViewUtils.inject(sHolder, convertView);

				sHolder.single_title.setText((position + 1) + "."
						+ Html.fromHtml(list.get(position).getCourseStudy()
								.getOriginalContent()));

				// Slots A and B are filled from the first two choices. Slots C and D are hidden
				// when the question has only two or three choices.
				try {
					List<CourseStudy> cList = list.get(position).getList();
					sHolder.single_a.setText(""
							+ Html.fromHtml(cList.get(0).getOriginalContent()));
					sHolder.single_b.setText(""
							+ Html.fromHtml(cList.get(1).getOriginalContent()));
					sHolder.image_c.setVisibility(cList.size() > 2 ? View.VISIBLE : View.GONE);
					sHolder.single_c.setText(cList.size() > 2 ? ""
							+ Html.fromHtml(cList.get(2).getOriginalContent()) : "");
					sHolder.image_d.setVisibility(cList.size() > 3 ? View.VISIBLE : View.GONE);
					sHolder.single_d.setText(cList.size() > 3 ? ""
							+ Html.fromHtml(cList.get(3).getOriginalContent()) : "");

					// The checked icon marks the slot matching select; with select 0 no icon is
					// set here, so the layout's own icons show.
					switch (list.get(position).getSelect()) {
					case 1:
						sHolder.image_a
								.setImageResource(R.drawable.download_list_item_checked);
						sHolder.image_b
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_c
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_d
								.setImageResource(R.drawable.download_list_item_normal);
						break;

					case 2:
						sHolder.image_a
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_b
								.setImageResource(R.drawable.download_list_item_checked);
						sHolder.image_c
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_d
								.setImageResource(R.drawable.download_list_item_normal);
						break;

					case 3:
						sHolder.image_a
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_b
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_c
								.setImageResource(R.drawable.download_list_item_checked);
						sHolder.image_d
								.setImageResource(R.drawable.download_list_item_normal);
						break;

					case 4:
						sHolder.image_a
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_b
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_c
								.setImageResource(R.drawable.download_list_item_normal);
						sHolder.image_d
								.setImageResource(R.drawable.download_list_item_checked);
						break;

					default:
						break;
					}

					// Each handler stores its slot number in the wrapper for this row's final
					// position and redraws, which rebuilds the row with the new checked icon.
					sHolder.image_a.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							list.get(position).setSelect(1);
							singleAdapter.notifyDataSetChanged();
						}
					});

					sHolder.image_b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							list.get(position).setSelect(2);
							singleAdapter.notifyDataSetChanged();
						}
					});

					sHolder.image_c.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							list.get(position).setSelect(3);
							singleAdapter.notifyDataSetChanged();
						}
					});

					sHolder.image_d.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							list.get(position).setSelect(4);
							singleAdapter.notifyDataSetChanged();
						}
					});

				} catch (Exception e) {
				}

				break;

			case "fill":

				// Fill rows show only the numbered title; no answer is collected for them and
				// submit skips them.
				GapHolder gHolder = new GapHolder();

				convertView = LayoutInflater.from(StartTestActivity2.this)
						.inflate(R.layout.item_gap_filling, null);

				ViewUtils.inject(gHolder, convertView);
				gHolder.gap_title.setText((position + 1) + "."
						+ Html.fromHtml(list.get(position).getCourseStudy()
								.getOriginalContent()));
				break;

			case "judge":

				OpinionHolder oHolder = new OpinionHolder();

				convertView = LayoutInflater.from(StartTestActivity2.this)
						.inflate(R.layout.item_opinion, null);

				ViewUtils.inject(oHolder, convertView);
				oHolder.opinion_title.setText((position + 1) + "."
						+ Html.fromHtml(list.get(position).getCourseStudy()
								.getOriginalContent()));

				// For judge rows, select 1 is the true image and 2 is the false image, matching
				// the tap handlers below.
				switch (list.get(position).getSelect()) {
				case 1:
					oHolder.opinion_true_image
							.setImageResource(R.drawable.download_list_item_checked);
					oHolder.opinion_flase_image
							.setImageResource(R.drawable.download_list_item_normal);
					break;

				case 2:
					oHolder.opinion_true_image
							.setImageResource(R.drawable.download_list_item_normal);
					oHolder.opinion_flase_image
							.setImageResource(R.drawable.download_list_item_checked);
					break;

				default:
					break;
				}

				oHolder.opinion_true_image
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								list.get(position).setSelect(1);
								singleAdapter.notifyDataSetChanged();
							}
						});

				oHolder.opinion_flase_image
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								list.get(position).setSelect(2);
								singleAdapter.notifyDataSetChanged();
							}
						});

				break;

			default:
				break;
			}

			return convertView;
		}

		class SingleHolder {
			@ViewInject(R.id.image_a)
			private ImageView image_a;

			@ViewInject(R.id.image_b)
			private ImageView image_b;

			@ViewInject(R.id.image_c)
			private ImageView image_c;

			@ViewInject(R.id.image_d)
			private ImageView image_d;

			@ViewInject(R.id.single_title)
			private TextView single_title;

			@ViewInject(R.id.single_a)
			private TextView single_a;

			@ViewInject(R.id.single_b)
			private TextView single_b;

			@ViewInject(R.id.single_c)
			private TextView single_c;

			@ViewInject(R.id.single_d)
			private TextView single_d;
		}

		class OpinionHolder {
			@ViewInject(R.id.opinion_true_image)
			private ImageView opinion_true_image;

			@ViewInject(R.id.opinion_flase_image)
			private ImageView opinion_flase_image;

			@ViewInject(R.id.opinion_title)
			private TextView opinion_title;

			@ViewInject(R.id.opinion_true)
			private TextView opinion_true;

			@ViewInject(R.id.opinion_flase)
			private TextView opinion_flase;
		}

		class GapHolder {
			@ViewInject(R.id.gap_title)
			private TextView gap_title;
		}
	}

	/**
	 * Pairs a question with its sorted choices (single questions only) and the user's pick; select
	 * stays 0 until a choice image is tapped.
	 */
	class TestCourseStudy {

		private int select = 0;

		private CourseStudy courseStudy;

		private List<CourseStudy> list;

		public int getSelect() {
			return select;
		}

		public void setSelect(int select) {
			this.select = select;
		}

		public CourseStudy getCourseStudy() {
			return courseStudy;
		}

		public void setCourseStudy(CourseStudy courseStudy) {
			this.courseStudy = courseStudy;
		}

		public List<CourseStudy> getList() {
			return list;
		}

		public void setList(List<CourseStudy> list) {
			this.list = list;
		}
	}

	/**
	 * Shows the remaining time, formatted by Util.calculatTime, in count_down on each tick.
	 * onFinish is empty, so reaching zero neither submits nor blocks further picks.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			count_down.setText("" + Util.calculatTime(millisUntilFinished));
		}

		@Override
		public void onFinish() {
		}
	}

	/**
	 * Assigned and started only in the fetch callback, after the exercise time has been parsed.
	 */
	private MyCount mc;

}
