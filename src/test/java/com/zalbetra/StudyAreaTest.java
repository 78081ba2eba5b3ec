/*
 * Tests of a course's study area: student1 becomes the current user from the server's users table,
 * the course page's first tile leads into the area, and its tabs show announcements, the outline
 * with video, PDF and HTML units, tests, homework, study buddies and the learning record. The
 * static helpers chain: studyArea returns the area screen, tab picks a tab and returns its shown
 * fragment view, row waits for a list row to be laid out, and unit, menu and started go on from
 * there. Results are read from the screens' texts or from the server tables the app writes, such
 * as results and submissions.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.download.upload.library.upload.UploadDAO;
import com.ixnevex.cloud.baiduplayer.obj.MediaObj;
import com.ixnevex.cloud.baiduplayer.view.VideoNewsDetailActivity;
import com.zalbetra.bean.User;
import com.zalbetra.service.UploadService;
import com.zalbetra.utils.Util;
import com.zalbetra.view.PDFViewActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.course.CourseContentActivity;
import com.zalbetra.view.course.CourseMessage;
import com.zalbetra.view.course.CourseStudyContentActivity;
import com.zalbetra.view.course.HomeWorkMessageActivity;
import com.zalbetra.view.course.LearningCourses;
import com.zalbetra.view.course.PracticeRecordsActivity;
import com.zalbetra.view.course.QuestionTestAvtivity;
import com.zalbetra.view.course.ReviewHomeworkActivity;
import com.zalbetra.view.course.StartTestActivity2;
import com.zalbetra.view.course.UploadWorkActivity;
import com.zalbetra.view.selectfile.SelectFileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** The study area (JOBS.md 20 a-f): announcements, outline, tests, homework, study buddies, learning record. */
public class StudyAreaTest extends JobTest {

	/**
	 * Course id given to the course page and to the chapters the scrolling test adds, so they join
	 * the seeded course.
	 */
	static final String COURSE = "aaf98f894cc66b36014cdcc841ad0ed80";

	static void login() {
		// The first users row becomes a User through its JSON text and is set as the current user.
		Util.setUser(JSON.parseObject(server.table("users").getJSONObject(0).toJSONString(), User.class));
	}

	/** student1 logs in and opens the study area from the course page's study tile. */
	static LearningCourses studyArea() throws Exception {
		login();
		CourseMessage page = open(CourseMessage.class, new Intent().putExtra("courseid", COURSE));
		final GridView tiles = (GridView) page.findViewById(R.id.myGridView);
		await("the course's tiles", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0;
			}
		});
		// Tile 0 opens the study area.
		tiles.performItemClick(null, 0, 0);
		return next(page, LearningCourses.class);
	}

	/** Chooses the tab and returns the view of its fragment, the one the content frame shows. */
	static View tab(LearningCourses area, int tabId) {
		click(area, tabId);
		// Idling lets the tab's fragment change run before the frame is searched; the first
		// VISIBLE child is taken as the chosen tab's view.
		idle();
		ViewGroup frame = (ViewGroup) area.findViewById(R.id.content_fragment);
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE)
				return frame.getChildAt(i);
		throw new AssertionError("no tab shown");
	}

	/** Row i of the list once it is laid out. */
	static View row(final ListView list, final int i) throws Exception {
		// Waits for child views, not adapter rows, so i counts from the first row laid out; once a
		// list is scrolled, row 0 is whatever sits at its top.
		await("row " + i, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > i;
			}
		});
		return list.getChildAt(i);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity starts another screen, and takes that intent. */
	static Intent started(final Activity from) throws Exception {
		await("a screen started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeking leaves the intent in place; once it is there getNextStartedActivity
				// takes it, so the next call sees the following start.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the unit at row i of the popup of part row p, as the outline does. */
	static CourseStudyContentActivity unit(LearningCourses area, ListView parts, int p, int i) throws Exception {
		// Tapping part row p opens a dialog whose listView1 lists that part's units; tapping unit
		// i starts the unit screen.
		tap(row(parts, p));
		tap(row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1), i));
		return next(area, CourseStudyContentActivity.class);
	}

	/** The entry of the homework screen's menu popup. */
	static void menu(HomeWorkMessageActivity work, int entry) {
		click(work, R.id.right_type);
		// The entry is looked up by id in the latest popup window's content, the one right_type
		// just opened.
		tap(shadowOf(work.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
	}

	static JSONObject submission(String workId) {
		for (Object o : server.table("submissions")) {
			JSONObject s = (JSONObject) o;
			// Only a row with this workId and userId "u1" matches, the first one found; null means
			// nothing was handed in for that work.
			if (workId.equals(s.getString("workId")) && "u1".equals(s.getString("userId")))
				return s;
		}
		return null;
	}

	@Test
	public void announcementOpensItsText() throws Exception {
		LearningCourses area = studyArea();
		// Two announcements, titles and times, must show; row 1 is the second, whose text opens in
		// a WebView.
		awaitText(area, "Welcome to the course\n2024-02-26 09:00:00\nHomework 1 is out\n2024-03-04 10:30:00");
		tap(row((ListView) area.findViewById(R.id.listView1), 1));
		idle();
		CourseContentActivity text = next(area, CourseContentActivity.class);
		assertEquals("Homework 1 is out", ((TextView) text.findViewById(R.id.top_title)).getText().toString());
		WebView web = (WebView) text.findViewById(R.id.webView);
		assertEquals("<p>Hand it in before Friday 18:00.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void outlineOpensEachUnitInItsViewer() throws Exception {
		LearningCourses area = studyArea();
		ListView sections = (ListView) tab(area, R.id.kc_neirong).findViewById(R.id.listView1);
		tap(row(sections, 0));
		awaitText(area, "Chapter 1 Getting started\n1.1 Overview\n1.2 Tools\nChapter 2 Values and variables");
		// The parts list sits inside the first chapter's row and is read after that chapter is
		// tapped open.
		ListView parts = (ListView) row(sections, 0).findViewById(R.id.list_view);

		// video (auType 0): the player screen with the unit's file
		Intent player = started(unit(area, parts, 0, 0));
		assertEquals(VideoNewsDetailActivity.class.getName(), player.getComponent().getClassName());
		MediaObj media = JSON.parseObject(player.getStringExtra("information"), MediaObj.class);
		assertEquals("Welcome video", media.getTitle());
		assertEquals(server.baseUrl() + "/leopard/file_base/unit/welcome.mp4", media.getMediaItemInfos().get(0).getUrl());

		// PDF (auType 1): downloaded to where the PDF screen reads it, then shown there
		Intent pdfScreen = started(unit(area, parts, 0, 1));
		// The PDF must already lie on external storage at PDFViewActivity.SAMPLE_FILE with a %PDF
		// header before the PDF screen opens with the started intent.
		File pdf = new File(Environment.getExternalStorageDirectory(), PDFViewActivity.SAMPLE_FILE);
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		PDFViewActivity shown = open(PDFViewActivity.class, pdfScreen);
		assertEquals("Chapter 1 handout", ((TextView) shown.findViewById(R.id.top_title)).getText().toString());

		// HTML (auType 4): shown in the unit screen itself
		CourseStudyContentActivity html = unit(area, parts, 1, 0);
		final WebView web = (WebView) html.findViewById(R.id.webView);
		await("the unit's HTML", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Download the installer"));
		assertNull(shadowOf(html).peekNextStartedActivity());
	}

	@Test
	public void outlineKeepsTheOpenedChapterOpenWhenScrolled() throws Exception {
		// Chapters 3 to 30 join the two seeded ones, 30 in all, so the list must scroll and its
		// row views get reused.
		for (int i = 3; i <= 30; i++)
			server.table("sections").add(JSONObject.parseObject("{\"id\":\"sec-" + i + "\",\"courseId\":\"" + COURSE + "\",\"name\":\"Chapter " + i + "\"}"));
		LearningCourses area = studyArea();
		ListView sections = (ListView) tab(area, R.id.kc_neirong).findViewById(R.id.listView1);
		tap(row(sections, 0));
		String opened = "Chapter 1 Getting started\n1.1 Overview\n1.2 Tools\nChapter 2 Values and variables";
		awaitText(area, opened);
		// Scrolling in 50 px steps with idling until position 29 shows; each row laid out then
		// must have its unit list GONE, so reused views carry no open state of chapter 1.
		while (sections.getLastVisiblePosition() < 29) { // scrolled to the last chapter: none of these is open
			sections.scrollListBy(50);
			idle();
		}
		for (int i = 0; i < sections.getChildCount(); i++)
			assertEquals(View.GONE, sections.getChildAt(i).findViewById(R.id.list_view).getVisibility());
		// A negative top means the first row is only partly in view, so scrolling goes on until it
		// is fully back before the opened text is checked.
		while (sections.getFirstVisiblePosition() > 0 || sections.getChildAt(0).getTop() < 0) { // and back: the first still is
			sections.scrollListBy(-50);
			idle();
		}
		awaitText(area, opened);
	}

	@Test
	public void aPdfThatFailsToDownloadIsReported() throws Exception {
		for (Object o : server.table("cells"))
			if ("cell2".equals(((JSONObject) o).getString("id")))
				((JSONObject) o).put("url", "unit/handout2"); // not on the server
		LearningCourses area = studyArea();
		ListView sections = (ListView) tab(area, R.id.kc_neirong).findViewById(R.id.listView1);
		tap(row(sections, 0));
		awaitText(area, "1.1 Overview");
		final CourseStudyContentActivity pdf = unit(area, (ListView) row(sections, 0).findViewById(R.id.list_view), 0, 1);
		await("the failed download reported", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pdf.getString(R.string.connect_server_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failure the latest popup window must be closed and no screen started, the
		// connect_server_error toast being the only report.
		assertFalse(shadowOf(pdf.getApplication()).getLatestPopupWindow().isShowing());
		assertNull(shadowOf(pdf).peekNextStartedActivity());
	}

	@Test
	public void testIsGradedAndShownInThePracticeRecords() throws Exception {
		LearningCourses area = studyArea();
		ListView tests = (ListView) tab(area, R.id.cs_lianx).findViewById(R.id.listView1);
		awaitText(area, "Chapter 1 quiz\nChapter 2 quiz\nFinal exam");
		tap(row(tests, 0));
		QuestionTestAvtivity intro = next(area, QuestionTestAvtivity.class);
		assertTrue(texts(intro).contains("Chapter 1 quiz"));
		click(intro, R.id.start_test);
		StartTestActivity2 test = next(intro, StartTestActivity2.class);
		awaitText(test, "1.Which of these is a loop?");
		// the rows' own handlers, as the list builds them (only the first row fits the screen)
		ListView list = (ListView) test.findViewById(R.id.listView1);
		// Rows are built through the adapter's getView with no view to reuse, so handlers of
		// questions below the screen can be tapped too.
		ListAdapter questions = list.getAdapter();
		assertEquals(4, questions.getCount());
		// B on question 1 and true on question 3 count as right, so rightNum is 2 of 4 and the
		// score 50; one right of 4 in the next test gives 25, 25 a question.
		tap(questions.getView(0, null, list).findViewById(R.id.image_b)); // right
		tap(questions.getView(1, null, list).findViewById(R.id.image_c)); // wrong
		tap(questions.getView(2, null, list).findViewById(R.id.opinion_true_image)); // judge
		View submit = test.findViewById(R.id.send_answer);
		idle();
		// The submit button stays GONE until the list is scrolled to its last question.
		assertEquals(View.GONE, submit.getVisibility());
		list.setSelection(questions.getCount() - 1); // scrolled to the last question
		idle();
		assertEquals(View.VISIBLE, submit.getVisibility());
		tap(submit);
		await("the graded test", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The seed holds two results, so a third row appears once this test is graded, and
				// index 2 is that row.
				return server.table("results").size() == 3;
			}
		});
		JSONObject result = server.table("results").getJSONObject(2);
		assertEquals("t1", result.getString("testId"));
		assertEquals("u1", result.getString("userId"));
		assertEquals(50, result.getIntValue("score"));
		assertEquals(2, result.getIntValue("rightNum"));

		click(intro, R.id.jilu);
		PracticeRecordsActivity records = next(intro, PracticeRecordsActivity.class);
		// The record row shows its number 1, the score 50 and the result's createtime as
		// yyyy-MM-dd HH:mm:ss, and it must be the only row.
		awaitText(records, "1\n50\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(result.getLongValue("createtime"))));
		assertEquals(1, ((ListView) records.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void aTestWithAnUnansweredQuestionIsStillGraded() throws Exception {
		login();
		// The test screen is opened straight with exid t1, without its intro screen.
		StartTestActivity2 test = open(StartTestActivity2.class, new Intent().putExtra("exid", "t1"));
		awaitText(test, "1.Which of these is a loop?");
		ListView list = (ListView) test.findViewById(R.id.listView1);
		View right = row(list, 0).findViewById(R.id.image_b);
		assertEquals(View.VISIBLE, right.getVisibility());
		tap(right); // question 2, also single-choice, stays unanswered
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		View submit = test.findViewById(R.id.send_answer);
		assertEquals(View.VISIBLE, submit.getVisibility());
		tap(submit);
		await("the graded test", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.table("results").size() == 3;
			}
		});
		assertEquals(25, server.table("results").getJSONObject(2).getIntValue("score"));
		assertEquals(1, server.table("results").getJSONObject(2).getIntValue("rightNum"));
	}

	@Test
	public void homeworkTextAndFileReachTheBackendAndReviewsShow() throws Exception {
		LearningCourses area = studyArea();
		ListView works = (ListView) tab(area, R.id.kh_zuoye).findViewById(R.id.listView1);
		awaitText(area, "Homework 1: Hello world\nHomework 2: Variables");
		tap(row(works, 0));
		HomeWorkMessageActivity work = next(area, HomeWorkMessageActivity.class);
		awaitText(work, "Write a program that greets the user by name.");
		assertTrue(texts(work).contains("u1-w1.doc"));

		menu(work, R.id.send_zuoye);
		UploadWorkActivity upload = next(work, UploadWorkActivity.class);
		// "name = input()" is 14 ASCII bytes, shown by the form as "14 B" and stored by the
		// backend as filesize.
		File answer = new File(Environment.getExternalStorageDirectory(), "swap.txt");
		Files.write(answer.toPath(), "name = input()".getBytes("UTF-8"));
		click(upload, R.id.add_file);
		// The picking intent is taken, the file screen opened with it, and its result handed back
		// through receiveResult as the system would deliver it.
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		SelectFileActivity files = open(SelectFileActivity.class, pick);
		ListView list = (ListView) files.findViewById(R.id.listView);
		// Row 0 of the file list must be swap.txt, the file just written, as the name shown
		// afterwards checks.
		list.performItemClick(row(list, 0), 0, 0);
		shadowOf(upload).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		awaitText(upload, "swap.txt\t\t\t14 B");
		type(upload, R.id.work_edit, "It asks for a name and greets.");
		click(upload, R.id.right_text);

		// the file is queued, then the upload service the screen starts sends it
		assertEquals(3, UploadDAO.getAllUploadInfo(upload).get(0).getState());
		Intent service;
		// Other services may be started before it, so started intents are taken in order until the
		// one with the UploadService action.
		do {
			service = shadowOf(upload).getNextStartedService();
		} while (!"com.zalbetra.service.UploadService".equals(service.getAction()));
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 0);
		final Activity screen = upload;
		await("the upload done and the answer handed in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait needs both upload state 2 and the screen finishing, together meaning
				// the file was sent and the answer handed in.
				return UploadDAO.getAllUploadInfo(screen).get(0).getState() == 2 && screen.isFinishing();
			}
		});
		JSONObject sub = submission("w1");
		assertEquals("It asks for a name and greets.", sub.getString("workContent"));
		assertEquals("swap.txt", sub.getString("fileName"));
		assertEquals(14, sub.getIntValue("filesize"));

		// peer review: the work u1 has reviewed, then the work u1 can still review
		menu(work, R.id.huping_zuoye);
		ReviewHomeworkActivity review = next(work, ReviewHomeworkActivity.class);
		awaitText(review, "Zhang Wei");
		assertTrue(texts(review).contains("85"));
		assertFalse(texts(review).contains("Chen Jie"));
		click(review, R.id.keping_zuoye);
		awaitText(review, "Chen Jie");
		assertFalse(texts(review).contains("Zhang Wei"));
	}

	@Test
	public void studyBuddiesListTheCoursesStudents() throws Exception {
		LearningCourses area = studyArea();
		// Waiting for row 2 means all three students are laid out before the texts are read.
		row((ListView) tab(area, R.id.xx_huoban).findViewById(R.id.listView), 2);
		assertTrue(texts(area).contains("Li Ming\nSoftware 2023 Class 1\nZhang Wei\nSoftware 2023 Class 1\nChen Jie\nMathematics 2023 Class 1"));
	}

	@Test
	public void learningRecordShowsTheUsersStudy() throws Exception {
		LearningCourses area = studyArea();
		tab(area, R.id.xx_jilu);
		// Each chapter is followed by its count, 3 for chapter 1 and 2 for chapter 2, and the
		// buddies shown leave out Li Ming.
		awaitText(area, "Chapter 1 Getting started\n3\nChapter 2 Values and variables\n2");
		String shown = texts(area);
		assertTrue(shown.contains("Visits\n13\n")); // 12 in the seed, and this one
		assertTrue(shown.contains("Zhang Wei\nSoftware 2023 Class 1\nChen Jie"));
		assertFalse(shown.contains("Li Ming"));
	}

	@Test
	public void anEmptyHomeworkAnswerIsRefused() throws Exception {
		login();
		// The extras name homework w2 of the course, and nothing is typed or chosen, so the
		// hand-in must stop at one toast: no service, no finish, no submission row.
		Intent intent = new Intent().putExtra("workId", "w2").putExtra("courseId", COURSE).putExtra("title", "Homework 2: Variables");
		UploadWorkActivity upload = open(UploadWorkActivity.class, intent);
		int toasts = ShadowToast.shownToastCount();
		click(upload, R.id.right_text);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(upload.isFinishing());
		assertNull(shadowOf(upload).getNextStartedService());
		assertNull(submission("w2"));
	}

	@Test
	public void homeworkHandedInDuringAnUploadIsSentTooAndTheServiceStops() throws Exception {
		login();
		UploadWorkActivity first = handIn("w1", "Homework 1: Hello world", "a.txt");
		UploadWorkActivity second = handIn("w2", "Homework 2: Variables", "b.txt");
		click(first, R.id.right_text);
		// The first hand-in's service is created and given start id 1; the second click reaches
		// the same controller as start id 2, like a second start of a running service.
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class,
				shadowOf(first).getNextStartedService()).create().startCommand(0, 1);
		// the second hand-in starts the service again while the first file is on its way
		click(second, R.id.right_text);
		final UploadService running = service.startCommand(0, 2).get();
		await("both files sent and the service stopped", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both upload rows must reach state 2 and the service must have called stopSelf.
				return UploadDAO.getAllUploadInfo(running).size() == 2 && UploadDAO.getAllUploadInfo(running).get(0).getState() == 2
						&& UploadDAO.getAllUploadInfo(running).get(1).getState() == 2 && shadowOf(running).isStoppedBySelf();
			}
		});
		assertEquals("a.txt", submission("w1").getString("fileName"));
		assertEquals("b.txt", submission("w2").getString("fileName"));
	}

	/** Opens the hand-in form of the homework with an answer typed and a file chosen. */
	static UploadWorkActivity handIn(String workId, String title, String name) throws Exception {
		// The file's content is its own name; the picker is skipped by handing the form a result
		// with filePath and fileName extras.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(file.toPath(), name.getBytes("UTF-8"));
		UploadWorkActivity upload = open(UploadWorkActivity.class, new Intent().putExtra("workId", workId)
				.putExtra("courseId", COURSE).putExtra("title", title));
		click(upload, R.id.add_file);
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("filePath", file.getPath()).putExtra("fileName", name));
		type(upload, R.id.work_edit, "The answer to " + title);
		// right_text, the hand-in button, must be visible once an answer is typed and a file
		// chosen.
		assertEquals(View.VISIBLE, upload.findViewById(R.id.right_text).getVisibility());
		return upload;
	}
}
