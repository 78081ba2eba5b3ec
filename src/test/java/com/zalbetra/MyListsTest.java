/*
 * Walks the me tab's list screens, my courses, tests, homework and performance, against the seeded
 * backend. meTab logs in on the real login screen, waits until Util holds a user, then opens the
 * launcher and switches to the tab; entry clicks one tab row and builds the screen it started. row
 * finds a rendered list child by its visible text, count tallies backend rows for a user so the
 * expected numbers follow the seed and any rows a test adds, and loaded reads a screen's loading
 * view. The homework test queues a real upload and runs UploadService by hand to watch its
 * progress reach the list.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.download.upload.library.upload.UploadDAO;
import com.base.download.upload.library.upload.UploadInfo;
import com.zalbetra.service.UploadService;
import com.zalbetra.utils.Util;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.course.CourseMessage;
import com.zalbetra.view.course.HomeWorkMessageActivity;
import com.zalbetra.view.course.QuestionTestAvtivity;
import com.zalbetra.view.course.UploadWorkActivity;
import com.zalbetra.view.user.MyCourseListActivity;
import com.zalbetra.view.user.MyPerformanceActivity;
import com.zalbetra.view.user.MyTestListActivity;
import com.zalbetra.view.user.MyWorkListActivity;

import io.rong.imkit.ConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs 34-37: my courses, my tests, my homework and my performance, opened from the me tab. */
public class MyListsTest extends JobTest {

	/**
	 * Course id handed to the upload screen as its courseId extra; it is used as it stands.
	 */
	private static final String C01 = "aaf98f894cc66b36014cdcc841ad0ed80";

	/** Logs in on the login screen, then shows the me tab of the launcher. */
	private static MainActivity meTab(String name) throws Exception {
		// The login screen is opened directly, not through the tab.
		UserLogin login = open(UserLogin.class, new Intent());
		type(login, R.id.name, name);
		type(login, R.id.pwd, "123456");
		click(login, R.id.login);
		// Login completes in the background; the wait ends once Util holds a user.
		await("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Util.getUser() != null;
			}
		});
		final MainActivity main = open(MainActivity.class, new Intent());
		// The tab's rows exist only after switching to it, so the wait watches for the my-courses
		// row.
		click(main, R.id.ebusiness);
		await("the me tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.user_kecheng) != null;
			}
		});
		return main;
	}

	private static <T extends Activity> T entry(MainActivity main, int id, Class<T> type) throws Exception {
		click(main, id);
		return next(main, type);
	}

	/** The shown row of the list that holds the text. */
	private static View row(Activity activity, int list, String text) {
		// Only children attached to the list are searched, so the row must be rendered on screen;
		// each child's visible texts are gathered with collect.
		AbsListView view = (AbsListView) activity.findViewById(list);
		for (int i = 0; i < view.getChildCount(); i++) {
			StringBuilder out = new StringBuilder();
			collect(view.getChildAt(i), out);
			if (out.toString().contains(text))
				return view.getChildAt(i);
		}
		// On failure the message lists all visible texts of the screen to show what was there
		// instead.
		throw new AssertionError("no row " + text + " in " + texts(activity));
	}

	/**
	 * Counts rows whose userId matches; rows without a userId never match, since equals is called
	 * on the given id.
	 */
	private static int count(String table, String userId) {
		int n = 0;
		for (Object o : server.table(table))
			if (userId.equals(((JSONObject) o).getString("userId")))
				n++;
		return n;
	}

	@Test
	public void myCoursesShowsJoinedAndCollectedCourses() throws Exception {
		MainActivity main = meTab("student1");
		// Collecting course c02 on its own page through right_type gives the collected tab one
		// entry before my courses is opened.
		CourseMessage page = open(CourseMessage.class, new Intent().putExtra("courseid", "c02"));
		awaitText(page, "Layers, protocols and the internet.");
		click(page, R.id.right_type);

		MyCourseListActivity mine = entry(main, R.id.user_kecheng, MyCourseListActivity.class);
		awaitText(mine, "Introduction to Programming");
		// The joined tab is expected to show one row for each enrolment of u1.
		assertEquals(count("enrolments", "u1"), ((AbsListView) mine.findViewById(R.id.listview)).getAdapter().getCount());
		// keping_zuoye switches to the second tab; after the looper runs, its adapter holds only
		// the collected course.
		click(mine, R.id.keping_zuoye);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((AbsListView) mine.findViewById(R.id.listview)).getAdapter().getCount());
		tap(row(mine, R.id.listview, "Computer Networks"));
		// Tapping the collected row opens the course page for the same id.
		assertEquals("c02", next(mine, CourseMessage.class).getIntent().getStringExtra("courseid"));
	}

	@Test
	public void myTestsOpenTheTestIntro() throws Exception {
		MainActivity main = meTab("student1");
		MyTestListActivity tests = entry(main, R.id.ceshi_lianxi, MyTestListActivity.class);
		awaitText(tests, "Final exam");
		String shown = texts(tests);
		for (String title : new String[] { "Chapter 1 quiz", "Chapter 2 quiz", "Layers quiz" })
			assertTrue(shown, shown.contains(title));

		tap(row(tests, R.id.mListView, "Final exam"));
		QuestionTestAvtivity intro = next(tests, QuestionTestAvtivity.class);
		assertEquals("Final exam", ((TextView) intro.findViewById(R.id.top_title)).getText().toString());
		assertTrue(texts(intro).contains("Questions come later."));
	}

	@Test
	public void myHomeworkShowsSubmittedWorkAndUploadProgress() throws Exception {
		MainActivity main = meTab("student1");
		// A 3000-byte file of zeros in the app's files dir stands as the homework attachment.
		File file = new File(main.getFilesDir(), "swap.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[3000]);
		out.close();
		UploadWorkActivity upload = open(UploadWorkActivity.class, new Intent().putExtra("workId", "w2")
				.putExtra("courseId", C01).putExtra("title", "Homework 2: Variables"));
		click(upload, R.id.add_file);
		// The file picker's result is faked with the filePath and fileName extras the upload
		// screen reads.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("filePath", file.getPath()).putExtra("fileName", "swap.txt"));
		type(upload, R.id.work_edit, "a, b = b, a");
		click(upload, R.id.right_text);
		// Submitting starts UploadService by its action; Robolectric only records the intent, so
		// nothing uploads until the service is built below.
		Intent service = shadowOf(upload).getNextStartedService();
		assertEquals("com.zalbetra.service.UploadService", service.getAction());

		final MyWorkListActivity works = entry(main, R.id.user_zuoye, MyWorkListActivity.class);
		awaitText(works, "Homework 1: Hello world");
		// The second tab lists queued uploads, with the work title followed by the file name on
		// the next line.
		click(works, R.id.keping_zuoye);
		shadowOf(Looper.getMainLooper()).idle();
		String queued = texts(works);
		assertTrue(queued, queued.contains("Homework 2: Variables\nswap.txt\n"));
		final ProgressBar bar = (ProgressBar) row(works, R.id.mListView, "swap.txt").findViewById(R.id.download_pb);
		// Before the service runs, the row's progress bar is at zero.
		assertEquals(0, bar.getProgress());

		// The service is built from the recorded intent and given one start command, which begins
		// the upload.
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 0);
		await("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll moves the main looper's clock on by 500 ms so timed refreshes of the
				// list run; the wait ends when the first stored upload reaches state 2 and the bar
				// is hidden.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return UploadDAO.getAllUploadInfo(works).get(0).getState() == 2 && bar.getVisibility() == View.INVISIBLE;
			}
		});

		// yiping_zuye switches to the submitted tab, where the uploaded work is expected to
		// appear.
		click(works, R.id.yiping_zuye);
		awaitText(works, "Homework 1: Hello world");
		tap(row(works, R.id.mListView, "Homework 2: Variables"));
		HomeWorkMessageActivity detail = next(works, HomeWorkMessageActivity.class);
		awaitText(detail, "Swap two variables.");
		assertTrue(texts(detail).contains("swap.txt"));
	}

	@Test
	public void myPerformanceShowsTheBackendCountsAndChatsWithAPartner() throws Exception {
		// Two extra replies by u1 go into the backend before login, so the reply count shown must
		// include them; count reads the same table.
		server.table("replies").add(JSONObject.parseObject("{\"id\":\"rp9\",\"topicId\":\"tp2\",\"userId\":\"u1\",\"content\":\"Me too\"}"));
		server.table("replies").add(JSONObject.parseObject("{\"id\":\"rp8\",\"topicId\":\"tp3\",\"userId\":\"u1\",\"content\":\"Thanks\"}"));
		MainActivity main = meTab("student1");
		MyPerformanceActivity mine = entry(main, R.id.user_jixiao, MyPerformanceActivity.class);
		awaitText(mine, "Zhang Wei");
		int[] fields = { R.id.xuanke_count, R.id.zhuti_count, R.id.tiezi_count, R.id.ziyuan_count };
		// The resources figure is expected to be the sum of u1's rows in both resources and
		// materials.
		int[] counts = { count("enrolments", "u1"), count("topics", "u1"), count("replies", "u1"),
				count("resources", "u1") + count("materials", "u1") };
		for (int i = 0; i < fields.length; i++)
			assertEquals(String.valueOf(counts[i]), ((TextView) mine.findViewById(fields[i])).getText().toString());
		assertEquals("Software 2023 Class 1", ((TextView) mine.findViewById(R.id.suoshu_yuanxi)).getText().toString());

		GridView partners = (GridView) mine.findViewById(R.id.huoban_gridView);
		// A click on the first partner cell should open a conversation whose target is u3.
		partners.performItemClick(partners.getChildAt(0), 0, 0);
		ConversationActivity chat = next(mine, ConversationActivity.class);
		assertEquals("u3", chat.getIntent().getStringExtra(ConversationActivity.TARGET_ID));
	}

	@Test
	public void emptyListsShowTheNoMessagePanel() throws Exception {
		// teacher1 is expected to have no joined courses or homework, so both lists come back
		// empty.
		MainActivity main = meTab("teacher1");
		MyCourseListActivity courses = entry(main, R.id.user_kecheng, MyCourseListActivity.class);
		await("the joined list", loaded(courses));
		assertEquals(0, ((AbsListView) courses.findViewById(R.id.listview)).getAdapter().getCount());
		// After switching tabs on empty data, the list is hidden and the no-message panel shown,
		// checked without idling the looper.
		click(courses, R.id.keping_zuoye);
		assertEquals(View.GONE, courses.findViewById(R.id.listview).getVisibility());
		assertEquals(View.VISIBLE, courses.findViewById(R.id.no_message_re).getVisibility());

		MyWorkListActivity works = entry(main, R.id.user_zuoye, MyWorkListActivity.class);
		await("the homework list", loaded(works));
		click(works, R.id.keping_zuoye);
		assertEquals(View.GONE, works.findViewById(R.id.mListView).getVisibility());
		assertEquals(View.VISIBLE, works.findViewById(R.id.no_message_re).getVisibility());
	}

	@Test
	public void leavingMyHomeworkStopsPollingTheUploads() throws Exception {
		// Logs in through AccountsTest's helper, then builds the homework list directly, keeping
		// its controller so the lifecycle can be ended below.
		AccountsTest.login("student1", "123456");
		ActivityController<MyWorkListActivity> works = Robolectric.buildActivity(MyWorkListActivity.class).setup();
		// A queued upload is stored through UploadDAO before the list loads, so the second tab has
		// a row to poll.
		UploadInfo queued = new UploadInfo();
		queued.setName("swap.txt");
		queued.setMessage("Homework 2: Variables");
		queued.setTotalLength(3000);
		UploadDAO.addUploadInfo(works.get(), queued);
		await("the homework list", loaded(works.get()));
		// The tab switch is clicked twice and must stay visible each time.
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, works.get().findViewById(R.id.keping_zuoye).getVisibility());
			click(works.get(), R.id.keping_zuoye);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(works.get()).contains("swap.txt"));
		// After back and a full pause, stop and destroy, the clock is moved on 2 s; a next
		// scheduled time of zero means no task is left on the main looper.
		click(works.get(), R.id.top_back);
		works.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("nothing left to run", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/**
	 * A screen counts as loaded once its loading view is GONE.
	 */
	private static Callable<Boolean> loaded(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		};
	}
}
