/*
 * Tests the course page and the screens its function tiles open: study, introduction, FAQ,
 * materials, discussion and category detail. coursePage builds a CourseMessage for a course id and
 * waits for its tile grid. tap clicks a tile and returns the Intent that Robolectric recorded, and
 * several tests then build the target activity from that Intent. Tests edit backend tables through
 * server.table before building screens, and one stops and restarts the server to make a page
 * request fail. The html helpers read what a WebView was handed through loadDataWithBaseURL.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zalbetra.bean.CollectCourse;
import com.zalbetra.bean.CourseResource;
import com.zalbetra.bean.User;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.course.ComprehensiveDiscussionList;
import com.zalbetra.view.course.CourseCommonProblems;
import com.zalbetra.view.course.CourseExpandDetailActivity;
import com.zalbetra.view.course.CourseExpendActivity;
import com.zalbetra.view.course.CourseMessage;
import com.zalbetra.view.course.LearningCourses;
import com.zalbetra.view.course.LearningMaterialsList;

import leopard.LeopardServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 16 (course page), 17 (introduction and category detail), 18 (FAQ) and 19 (materials). */
public class CoursePageTest extends JobTest {

	/**
	 * Id of the course used throughout; tile intents and the collected row are compared against
	 * it.
	 */
	private static final String A = "aaf98f894cc66b36014cdcc841ad0ed80";

	@Test
	public void coursePageShowsTheCourseCollectsItAndRoutesTiles() throws Exception {
		CourseMessage page = coursePage(A);
		awaitText(page, "Introduction to Programming");
		String shown = texts(page);
		assertTrue(shown.contains("Software Engineering"));
		assertTrue(shown.contains("First steps in programming: values, control flow and functions."));
		// Seven tiles occupy positions 0 to 6. Position 0, the study tile, is checked in its own
		// test, and the loop below covers 1 to 6.
		assertEquals(7, ((AdapterView<?>) page.findViewById(R.id.myGridView)).getAdapter().getCount());

		// screens[i - 1] and ids[i - 1] belong to tile i. Tiles 1 to 4 pass the course's own id,
		// while tiles 5 and 6 pass the ids f05 and f06.
		Class<?>[] screens = { CourseExpendActivity.class, CourseCommonProblems.class, LearningMaterialsList.class,
				ComprehensiveDiscussionList.class, CourseExpandDetailActivity.class, CourseExpandDetailActivity.class };
		String[] ids = { A, A, A, A, "f05", "f06" };
		for (int i = 1; i <= 6; i++) {
			Intent intent = tap(page, i);
			assertEquals(screens[i - 1].getName(), intent.getComponent().getClassName());
			assertEquals(ids[i - 1], intent.getStringExtra("id"));
		}
		// the discussion tile lists this course's topics only
		final ComprehensiveDiscussionList topics = Robolectric.buildActivity(ComprehensiveDiscussionList.class, tap(page, 4)).setup().get();
		awaitText(topics, "Office hours moved");
		CourseCentreTest.awaitCount((AdapterView<?>) topics.findViewById(R.id.listView), 3);

		// right_type acts as the collect button. It is visible before collecting, and tapping it
		// shows a toast, hides it and stores one CollectCourse row.
		View collect = page.findViewById(R.id.right_type);
		assertEquals(View.VISIBLE, collect.getVisibility());
		tap(collect);
		assertTrue(ShadowToast.shownToastCount() > 0);
		assertEquals(View.GONE, collect.getVisibility());
		// The local database must hold exactly one row for course A. Its message field is the
		// course as JSON, from which the title is read back.
		List<CollectCourse> saved = DbUtils.create(page).findAll(Selector.from(CollectCourse.class).where("courseid", "=", A));
		assertEquals(1, saved.size());
		assertEquals("Introduction to Programming", JSONObject.parseObject(saved.get(0).getMessage()).getString("title"));
		// A fresh page for A hides the button because the row now exists, while course c02, never
		// collected, still shows it.
		assertEquals(View.GONE, coursePage(A).findViewById(R.id.right_type).getVisibility());
		assertEquals(View.VISIBLE, coursePage("c02").findViewById(R.id.right_type).getVisibility());
	}

	@Test
	public void studyTileNeedsLoginAndIsClosedOnceTheCourseEnds() throws Exception {
		CourseMessage page = coursePage(A);
		// With no user set, the study tile starts UserLogin. After Util.setUser it starts
		// LearningCourses with the courseid and title extras.
		assertEquals(UserLogin.class.getName(), tap(page, 0).getComponent().getClassName());
		User user = new User();
		user.setUserId("u1");
		Util.setUser(user);
		Intent study = tap(page, 0);
		assertEquals(LearningCourses.class.getName(), study.getComponent().getClassName());
		assertEquals(A, study.getStringExtra("courseid"));
		assertEquals("Introduction to Programming", study.getStringExtra("title"));

		// c12 ended in 2023: its own first tile is closed and opens nothing
		assertNull(tap(coursePage("c12"), 0));
	}

	@Test
	public void introductionAndCategoryDetailShowTheCoursesTexts() throws Exception {
		CourseMessage page = coursePage(A);
		// The introduction screen is built from tile 1's Intent. Its sections are added as
		// children of lin_message.
		CourseExpendActivity intro = Robolectric.buildActivity(CourseExpendActivity.class, tap(page, 1)).setup().get();
		awaitText(intro, "Goals");
		LinearLayout sections = (LinearLayout) intro.findViewById(R.id.lin_message);
		// two sections with a spacer between
		assertEquals(3, sections.getChildCount());
		// The third child is the second section. Its HTML is read without waiting, because
		// awaitText has already seen the content.
		assertTrue(html(sections.getChildAt(2), R.id.message).contains("Write small programs"));

		// Tile 5 opens the category detail. Its title is the course title, and its web view
		// carries the grading text.
		CourseExpandDetailActivity detail = Robolectric.buildActivity(CourseExpandDetailActivity.class, tap(page, 5)).setup().get();
		assertEquals("Introduction to Programming", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
		assertTrue(html(detail, R.id.webView).contains("Homework 40%, quizzes 20%, final exam 40%."));
	}

	@Test
	public void faqExpandsQuestionsAndShowsAnAnswer() throws Exception {
		CourseCommonProblems faq = Robolectric.buildActivity(CourseCommonProblems.class, tap(coursePage(A), 2)).setup().get();
		awaitText(faq, "How is the course graded?");
		// Answers stay hidden until their question is expanded.
		assertFalse(texts(faq).contains("Do I need my own router?"));
		// getChildAt(0) is the first visible row view, which here is the first question.
		View question = ((ListView) faq.findViewById(R.id.listView1)).getChildAt(0);
		tap(question.findViewById(R.id.title));
		awaitText(faq, "At home");
		ListView answers = (ListView) question.findViewById(R.id.two_list);
		// Tapping answer row 1 opens a dialog whose title and web content come from that answer.
		// The close view dismisses it.
		tap(answers.getChildAt(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("At home", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertTrue(shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
				.contains("Install the same versions as in the lab."));
		tap(dialog.findViewById(R.id.close));
		assertFalse(dialog.isShowing());
		// the second tap collapses the row, though the loading bar has resized the list since
		tap(question.findViewById(R.id.title));
		// Idling the main looper runs any posted layout work before the test checks that the
		// answers have gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(texts(faq).contains("At home"));
	}

	@Test
	public void faqRowsScrolledAwayLeaveNoAnswersOnOtherRows() throws Exception {
		// Thirty extra questions make the list long enough to scroll, so that row views get
		// reused.
		for (int i = 1; i <= 30; i++) {
			server.table("faqs").add(JSONObject.parseObject("{\"id\":\"x" + i + "\",\"courseId\":\"" + A + "\",\"title\":\"Question " + i + "\"}"));
		}
		CourseCommonProblems faq = Robolectric.buildActivity(CourseCommonProblems.class, tap(coursePage(A), 2)).setup().get();
		awaitText(faq, "How is the course graded?");
		ListView questions = (ListView) faq.findViewById(R.id.listView1);
		View first = questions.getChildAt(0).findViewById(R.id.title);
		assertEquals(View.VISIBLE, first.getVisibility());
		tap(first);
		awaitText(faq, "At home");
		// scroll down twice, so the first rows' views are used for later questions
		questions.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		questions.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		awaitText(faq, "Question 19");
		// Answers expanded under the first question must not reappear on a recycled row that now
		// shows a later question.
		assertFalse(texts(faq).contains("At home"));
	}

	@Test
	public void materialsListTheCoursesUploadsPageByPage() throws Exception {
		// With the ten extra materials the list fills a first page of ten, and scrolling loads the
		// second, for twelve rows. The loop checks every one of them.
		addMaterials();
		LearningMaterialsList materials = Robolectric.buildActivity(LearningMaterialsList.class, tap(coursePage(A), 3)).setup().get();
		AbsListView list = (AbsListView) materials.findViewById(R.id.listView1);
		CourseCentreTest.awaitCount(list, 10);
		awaitText(materials, "Lecture notes week 1");
		CourseCentreTest.scrollToEnd(list);
		CourseCentreTest.awaitCount(list, 12);
		for (int i = 0; i < 12; i++) {
			assertFalse(((CourseResource) list.getAdapter().getItem(i)).getTitle().equals("Protocol cheat sheet"));
		}
	}

	@Test
	public void materialsPageThatFailedIsAskedForAgain() throws Exception {
		addMaterials();
		LearningMaterialsList materials = Robolectric.buildActivity(LearningMaterialsList.class, tap(coursePage(A), 3)).setup().get();
		AbsListView list = (AbsListView) materials.findViewById(R.id.listView1);
		CourseCentreTest.awaitCount(list, 10);
		// the network is down while the next page loads
		server.stop();
		CourseCentreTest.scrollToEnd(list);
		awaitToast();
		// addMaterials runs again on the restarted server so that it holds the page. The second
		// scroll must then request the page that failed and reach twelve rows.
		server = LeopardServer.start();
		addMaterials();
		CourseCentreTest.scrollToEnd(list);
		CourseCentreTest.awaitCount(list, 12);
	}

	/** Ten more materials of course A, the newest first, so that its list has two pages. */
	private static void addMaterials() {
		// createtime rises with i, so "Extra 10" has the highest value and the items sort newest
		// first.
		for (int i = 1; i <= 10; i++) {
			server.table("materials").add(JSONObject.parseObject("{\"courseId\":\"" + A + "\",\"userId\":\"u2\",\"title\":\"Extra "
					+ i + "\",\"description\":\"\",\"createtime\":" + (1600000000000L + i) + ",\"path\":\"\",\"imageThumb\":\"\"}"));
		}
	}

	private static CourseMessage coursePage(String id) throws Exception {
		// The course id goes in the courseid extra. The wait is needed because the tile grid gets
		// its adapter only after the page has loaded.
		final CourseMessage page = Robolectric.buildActivity(CourseMessage.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseMessage.class).putExtra("courseid", id)).setup().get();
		await("the function tiles", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((AdapterView<?>) page.findViewById(R.id.myGridView)).getAdapter() != null;
			}
		});
		return page;
	}

	/** Taps a function tile and returns the screen it starts. */
	private static Intent tap(Activity page, int position) {
		((AdapterView<?>) page.findViewById(R.id.myGridView)).performItemClick(null, position, position);
		// getNextStartedActivity removes the Intent it returns, so each tap reads only its own
		// screen. It returns null when a tile starts nothing, as for course c12.
		return shadowOf(page).getNextStartedActivity();
	}

	/** The HTML the screen's web view was given, once the backend has answered. */
	private static String html(Activity screen, int id) throws Exception {
		// Waits until the web view has been given data, since the HTML arrives only with the
		// backend reply.
		final WebView view = (WebView) screen.findViewById(id);
		await("the page's HTML", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(view).getLastLoadDataWithBaseURL() != null;
			}
		});
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Does not wait, so the caller must already have waited for the content, as
	 * introductionAndCategoryDetailShowTheCoursesTexts does with awaitText.
	 */
	private static String html(View item, int id) {
		return shadowOf((WebView) item.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}
}
