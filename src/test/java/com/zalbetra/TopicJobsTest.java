/*
 * Drives the course discussion screens, the reply list, the new-topic form and the launcher's
 * topics tab through Robolectric, checking both what the lists show and which rows remain in the
 * backend's tables read through server.table. The helpers share one flow: login makes the first
 * users row the current user, openDiscussion and awaitRows wait until a list holds the expected
 * rows, longPress and confirm drive the delete dialog, and row looks a backend row up by id. The
 * tests rely on the seeded data, such as topics tp1 to tp3 and three replies in all. Media.dir
 * must be set and its files written before the Media provider is registered, since query builds
 * its paths from that field.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnevex.cloud.baiduplayer.view.VideoNewsDetailActivity;
import com.lib.mediachooser.activity.BucketHomeFragmentActivity;
import com.zalbetra.bean.CourseTopic;
import com.zalbetra.bean.ThemeComment;
import com.zalbetra.bean.User;
import com.zalbetra.service.UploadImageVideoService;
import com.zalbetra.utils.Util;
import com.zalbetra.view.BrokeCameraTakeActivity;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.UserRegister;
import com.zalbetra.view.course.AddNewTheme;
import com.zalbetra.view.course.ComprehensiveDiscussionList;
import com.zalbetra.view.course.ThemeCommentsList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Jobs 21-24: course discussion, replies, new topic (with files through the upload service) and
 * the topics tab, against the backend replacement.
 */
public class TopicJobsTest extends JobTest {

	/**
	 * Sent as the "id" extra to the discussion list and to the form; newTopic checks that the
	 * saved topic's courseId equals it.
	 */
	private static final String COURSE = "aaf98f894cc66b36014cdcc841ad0ed80";

	/** The device's media store: two pictures and a video in the folder "Camera". */
	public static class Media extends ContentProvider {
		/**
		 * Static so that the provider instance Robolectric creates can read it; if it were still
		 * null, new File(null, n) would give only the bare file name.
		 */
		static File dir;

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the selection, its arguments and the order; a uri containing "video" gives one
		 * row (v.mp4), any other uri gives two rows (a.jpg, b.jpg).
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(columns);
			for (String n : uri.toString().contains("video") ? new String[] { "v.mp4" } : new String[] { "a.jpg", "b.jpg" }) {
				// MatrixCursor.addRow throws if the array length differs from the column count, so
				// callers must ask for exactly two columns: the path and the folder name.
				c.addRow(new Object[] { new File(dir, n).getPath(), "Camera" });
			}
			return c;
		}

		/** The scan the platform asks for when a camera is handed a file to write. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ignores method and extras and always answers with a file Uri for arg under
			// EXTRA_STREAM.
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not supported: insert gives null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static void login() {
		// Maps the row with fastjson and sets it directly, with no password check and no backend
		// call.
		Util.setUser(JSON.toJavaObject(server.table("users").getJSONObject(0), User.class));
	}

	/**
	 * Linear search by the "id" field; null when no row matches, which the deletion checks rely
	 * on, while a row without an id makes getString return null and equals throw.
	 */
	private static JSONObject row(String table, String id) {
		for (int i = 0; i < server.table(table).size(); i++) {
			if (server.table(table).getJSONObject(i).getString("id").equals(id)) {
				return server.table(table).getJSONObject(i);
			}
		}
		return null;
	}

	private static ComprehensiveDiscussionList openDiscussion() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComprehensiveDiscussionList.class);
		intent.putExtra("id", COURSE);
		// Waits until the adapter holds at least one topic, so callers can read rows right away.
		ComprehensiveDiscussionList screen = open(ComprehensiveDiscussionList.class, intent);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		await("the topics", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return screen;
	}

	/**
	 * Each sort tab puts a different topic first, so the title of row 0 shows which tab's result
	 * has arrived.
	 */
	private static void awaitRows(final ListView list, final String firstTitle) throws Exception {
		await("first row " + firstTitle, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0
						&& ((CourseTopic) list.getAdapter().getItem(0)).getTitle().equals(firstTitle);
			}
		});
	}

	private static void longPress(ListView list, int position) {
		// Calls the listener directly with a null view and the position as the id, skipping touch
		// handling; a listener that reads the view would get null.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Confirms the delete dialog. */
	private static void confirm() {
		// Throws a NullPointerException if no dialog has been shown.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.queding));
	}

	/** The topics tab of the launcher, opened from the bottom bar. */
	private static View topicsTab(Activity main) {
		click(main, R.id.convenience);
		// Runs the work posted by the click so the tab is in place before the content is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content_fragment);
		// Returns the first visible child of content_fragment, since the hidden tabs remain in the
		// container.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no tab shown");
	}

	private static AbsListView.OnScrollListener scrollListener(ListView list) throws Exception {
		// Reads AbsListView's private listener field by reflection so the test can trigger paging
		// without a real scroll; this depends on the field name in the Android version Robolectric
		// runs.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		return (AbsListView.OnScrollListener) field.get(list);
	}

	private static void write(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Three bytes are enough to make the file exist and be non-empty.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
	}

	// job 21: sort tabs, delete one's own topic, open the replies
	@Test
	public void courseDiscussion() throws Exception {
		login();
		ComprehensiveDiscussionList screen = openDiscussion();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// Each tab click must be followed by its own first title, which checks that switching tabs
		// reloads the list in a new order.
		click(screen, R.id.zhichi);
		awaitRows(list, "Study group for the quiz");
		click(screen, R.id.latest_course);
		awaitRows(list, "Office hours moved");
		click(screen, R.id.hot_course);
		awaitRows(list, "How do I install the tools?");

		longPress(list, 1); // tp2, someone else's: no delete offered
		// getLatestDialog is null here because no dialog has opened yet in this test, so the null
		// shows that the long press on tp2 offered nothing.
		assertNull(ShadowDialog.getLatestDialog());
		// Row 0 of the hot tab is tp1, which belongs to the user set by login.
		longPress(list, 0);
		confirm();
		await("tp1 and its replies deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Deleting a topic must also remove its reply rp1 from the backend.
				return row("topics", "tp1") == null && row("replies", "rp1") == null;
			}
		});
		await("the list again, without tp1", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if ("tp1".equals(((CourseTopic) list.getAdapter().getItem(i)).getId()))
						return false;
				}
				return list.getAdapter().getCount() > 0;
			}
		});

		// A new row is built with a null convertView, so the tap works even when no row has been
		// laid out.
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.pinglun));
		ThemeCommentsList replies = next(screen, ThemeCommentsList.class);
		assertEquals(((CourseTopic) list.getAdapter().getItem(0)).getId(), replies.getIntent().getStringExtra("topicid"));
	}

	// job 21: back from a topic's replies, the list keeps the order of the tab still chosen
	@Test
	public void sortTabKeptAfterReplies() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComprehensiveDiscussionList.class).putExtra("id", COURSE);
		// Built through a controller so the test can pause and resume it around the trip to the
		// replies screen; nobody is logged in here.
		ActivityController<ComprehensiveDiscussionList> screen = Robolectric.buildActivity(ComprehensiveDiscussionList.class, intent).setup();
		final ListView list = (ListView) screen.get().findViewById(R.id.listView);
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.hot_course).getVisibility());
		click(screen.get(), R.id.hot_course);
		awaitRows(list, "How do I install the tools?");
		await("the first row shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		View comments = list.getChildAt(0).findViewById(R.id.pinglun);
		assertEquals(View.VISIBLE, comments.getVisibility());
		tap(comments);
		// The pause before the replies screen opens and the resume afterwards imitate leaving for
		// that screen and coming back.
		screen.pause();
		next(screen.get(), ThemeCommentsList.class);
		screen.resume();
		// The hot tab's first title again shows that the reload kept the chosen tab's order and
		// did not fall back to another.
		awaitRows(list, "How do I install the tools?");
	}

	// job 22: list, reply, delete one's own reply
	@Test
	public void replies() throws Exception {
		login();
		ComprehensiveDiscussionList screen = openDiscussion();
		ListView topics = (ListView) screen.findViewById(R.id.listView);
		click(screen, R.id.hot_course);
		awaitRows(topics, "How do I install the tools?");
		tap(topics.getAdapter().getView(0, null, topics).findViewById(R.id.pinglun));
		ThemeCommentsList replies = next(screen, ThemeCommentsList.class);
		awaitText(replies, "That fixed it for me too.");

		type(replies, R.id.comment_count, "Try the offline installer.");
		click(replies, R.id.send);
		final ListView list = (ListView) replies.findViewById(R.id.listView1);
		await("the reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three rows: the two replies tp1 already had, plus the new one appended at
				// position 2.
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals("Try the offline installer.", ((ThemeComment) list.getAdapter().getItem(2)).getContent());
		longPress(list, 0); // rp1, someone else's
		assertNull(ShadowDialog.getLatestDialog());
		longPress(list, 2);
		confirm();
		await("reply deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// The backend holds three replies in all after one was added and then deleted, and the
		// seeded rp1 and rp3 are still there.
		assertEquals(3, server.table("replies").size());
		assertTrue(row("replies", "rp1") != null && row("replies", "rp3") != null);
	}

	// job 22: deleting a topic's only reply leaves no row of it behind
	@Test
	public void deletingTheOnlyReplyEmptiesTheList() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeCommentsList.class);
		intent.putExtra("title", "Office hours moved");
		// tp3 starts with no replies, so the reply sent below is the list's only row.
		intent.putExtra("topicid", "tp3");
		ThemeCommentsList replies = open(ThemeCommentsList.class, intent);
		type(replies, R.id.comment_count, "Thanks for the note.");
		assertEquals(View.VISIBLE, replies.findViewById(R.id.send).getVisibility());
		click(replies, R.id.send);
		final ListView list = (ListView) replies.findViewById(R.id.listView1);
		await("the reply shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts laid-out child views rather than adapter rows, so the reply is actually
				// on screen before it is long-pressed.
				return list.getChildCount() == 1;
			}
		});
		longPress(list, 0);
		confirm();
		await("the reply gone from the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list must be empty both in its adapter (or have none) and on screen, so a
				// stale row left in place fails the check.
				return (list.getAdapter() == null || list.getAdapter().getCount() == 0) && list.getChildCount() == 0;
			}
		});
	}

	// job 22's rules: an empty reply is refused, a logged-out user is sent to login
	@Test
	public void replyRules() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeCommentsList.class);
		intent.putExtra("title", "How do I install the tools?");
		intent.putExtra("topicid", "tp1");
		ThemeCommentsList replies = open(ThemeCommentsList.class, intent);
		awaitText(replies, "Run it as administrator and try again.");
		type(replies, R.id.comment_count, "Hello");
		click(replies, R.id.send);
		// Logged out, send opens the login screen instead of posting.
		assertEquals(UserLogin.class.getName(), shadowOf(replies).getNextStartedActivity().getComponent().getClassName());
		login();
		type(replies, R.id.comment_count, "   ");
		click(replies, R.id.send);
		// Exactly one toast in the test: the whitespace-only reply was refused, and the logged-out
		// attempt above showed none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(3, server.table("replies").size());
	}

	// job 23: a topic with text alone by a newly registered user, the form's checks
	@Test
	public void newTopic() throws Exception {
		UserRegister register = AccountsTest.fillRegister("zhaolan", "pw7788", "pw7788", "zhao@example.edu");
		click(register, R.id.register);
		AccountsTest.awaitFinish(register);
		// Clears the user so that the login below takes the account from the backend rather than
		// from registration.
		Util.setUser(null);
		AccountsTest.awaitFinish(AccountsTest.login("zhaolan", "pw7788"));
		ComprehensiveDiscussionList screen = openDiscussion();
		click(screen, R.id.right_type);
		final AddNewTheme form = next(screen, AddNewTheme.class);
		int toasts = ShadowToast.shownToastCount();
		click(form, R.id.right_text);
		type(form, R.id.title, "Exam date");
		click(form, R.id.right_text);
		// Two refused submits, the first with no title and the second with no message, each show a
		// toast and save nothing, so four topics remain.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(4, server.table("topics").size());

		type(form, R.id.message, "When is the exam?");
		click(form, R.id.right_text);
		await("the form closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(5, server.table("topics").size());
		// The new topic is appended after the four seeded ones, at index 4.
		JSONObject topic = server.table("topics").getJSONObject(4);
		assertEquals(Util.getUser().getUserId(), topic.getString("userId"));
		assertEquals(COURSE, topic.getString("courseId"));
		assertEquals("When is the exam?", topic.getString("content"));
	}

	// job 23: the closed form no longer listens for the media chooser's picks
	@Test
	public void closedNewTopicFormStopsListening() throws Exception {
		login();
		ActivityController<AddNewTheme> form = Robolectric.buildActivity(AddNewTheme.class, new Intent().putExtra("id", COURSE)).setup();
		assertEquals(View.VISIBLE, form.get().findViewById(R.id.top_back).getVisibility());
		click(form.get(), R.id.top_back);
		assertTrue(form.get().isFinishing());
		// Runs the lifecycle through to destroy, after which no receiver may remain for either
		// chooser action.
		form.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("lNc_imageSelectedAction")));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("lNc_videoSelectedAction")));
	}

	// job 23 and 24: a picture and a video from the media chooser and a picture from the camera go
	// through the upload service; the topic shows its three cells on the topics tab, the video opens
	// the player
	@Test
	public void newTopicWithFiles() throws Exception {
		// The directory and files must exist before the provider is registered under the "media"
		// authority, which the chooser's queries reach.
		Media.dir = RuntimeEnvironment.getApplication().getCacheDir();
		for (String name : new String[] { "a.jpg", "b.jpg", "v.mp4" }) {
			write(new File(Media.dir, name));
		}
		Robolectric.setupContentProvider(Media.class, "media");
		login();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View tab = topicsTab(main.get());
		tap(tab.findViewById(R.id.right_type));
		AddNewTheme form = next(main.get(), AddNewTheme.class);
		assertEquals(View.VISIBLE, form.findViewById(R.id.topic_lin).getVisibility());
		type(form, R.id.title, "Lab photos");
		type(form, R.id.message, "The set-up in room 2");

		click(form, R.id.to_add_file);
		BucketHomeFragmentActivity chooser = next(form, BucketHomeFragmentActivity.class);
		GridView grid = (GridView) chooser.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0); // the folder
		// Picks one picture from the opened folder.
		grid.performItemClick(null, 1, 1);
		click(chooser, R.id.shipin_text);
		shadowOf(Looper.getMainLooper()).idle();
		// The video tab's grid lives in the second child of the chooser's content_fragment once
		// the looper has run the switch.
		grid = (GridView) ((ViewGroup) chooser.findViewById(R.id.content_fragment)).getChildAt(1).findViewById(R.id.gridView);
		// Two clicks at position 0, mirroring the picture tab's pair of folder and then file; the
		// cell count below is three only if this picks one video.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 0, 0);
		click(chooser, R.id.footerbar_add_text);
		click(form, R.id.to_add_price);
		BrokeCameraTakeActivity camera = next(form, BrokeCameraTakeActivity.class);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		// Acts as the camera: it writes a file at the path the capture intent asked for, then
		// delivers RESULT_OK with no data intent.
		write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Three cells: one chosen picture, one chosen video and one camera shot.
		assertEquals(3, ((GridView) form.findViewById(R.id.mBrokeCaptureGridView)).getAdapter().getCount());

		click(form, R.id.right_text);
		// Submitting closes the form at once; the files are uploaded afterwards by the service it
		// started.
		assertTrue(form.isFinishing());
		// Robolectric does not run started services by itself, so the service is built from the
		// form's started intent and driven by hand.
		Robolectric.buildService(UploadImageVideoService.class, shadowOf(form).getNextStartedService()).create()
				.startCommand(0, 0);
		await("the topic", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The topic row appears only once the service's uploads and post have finished,
				// giving five rows.
				return server.table("topics").size() == 5;
			}
		});
		String content = server.table("topics").getJSONObject(4).getString("content");
		assertTrue(content, content.startsWith("The set-up in room 2<br><video src=\"" + server.baseUrl()));
		// With content like "text<br>A<br>B<br>C", split gives four parts, so three "<br>"
		// separators mean three attachments; split drops trailing empty strings, so a trailing
		// "<br>" would not be counted.
		assertEquals(3, content.split("<br>").length - 1);

		// Pausing and resuming the launcher reloads the tab's list, so the new topic is fetched.
		main.pause().resume();
		final ListView list = (ListView) tab.findViewById(R.id.listView);
		awaitRows(list, "Lab photos");
		assertTrue(texts(main.get()).contains("The set-up in room 2\n"));
		View row = list.getAdapter().getView(0, null, list);
		GridView cells = (GridView) row.findViewById(R.id.grid_view);
		assertEquals(View.VISIBLE, cells.getVisibility());
		assertEquals(3, cells.getAdapter().getCount());
		View video = cells.getAdapter().getView(0, null, cells);
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_icon).getVisibility());
		// The video cell comes first and shows the video icon; a picture cell hides it.
		assertEquals(View.GONE, cells.getAdapter().getView(1, null, cells).findViewById(R.id.video_icon).getVisibility());
		tap(video);
		Intent player = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(VideoNewsDetailActivity.class.getName(), player.getComponent().getClassName());
		// content.split("\"")[1] is the first quoted value, the video's src URL, which the
		// player's "information" extra must contain.
		assertTrue(player.getStringExtra("information").contains(content.split("\"")[1]));
		// A topic without files hides its grid entirely.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.grid_view).getVisibility());
	}

	// job 24: pages of ten, support and oppose votes change the backend's counts, comments open the
	// replies
	@Test
	public void topicsTab() throws Exception {
		// Eight copies of the first seeded topic with ids old0 to old7 and createtime 0 to 7 make
		// twelve topics, so a page of ten leaves two for the second page.
		for (int i = 0; i < 8; i++) {
			JSONObject t = (JSONObject) server.table("topics").getJSONObject(0).clone();
			t.put("id", "old" + i);
			t.put("createtime", i);
			server.table("topics").add(t);
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View tab = topicsTab(main.get());
		final ListView list = (ListView) tab.findViewById(R.id.listView);
		awaitRows(list, "Which ports are well known?");
		assertEquals(10, list.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = scrollListener(list);
		// First visible row 5, five visible and ten in total put the last row on screen; the idle
		// state change that follows is what starts the next page's load.
		scroll.onScroll(list, 5, 5, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await("the second page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 12 = the first page's 10 + the 2 topics left over.
				return list.getAdapter().getCount() == 12;
			}
		});
		// old0, the copy with the smallest createtime, ends up last.
		assertEquals("old0", ((CourseTopic) list.getAdapter().getItem(11)).getId());
		tap(tab.findViewById(R.id.right_type));
		// Nobody is logged in in this test, so the new-topic button leads to the login screen.
		assertEquals(UserLogin.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		View row = list.getAdapter().getView(1, null, list); // tp3
		tap(row.findViewById(R.id.dianzan));
		tap(row.findViewById(R.id.fandui));
		await("the votes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The backend's counts for tp3 must reach 2 supports and 1 opposition.
				return row("topics", "tp3").getIntValue("support") == 2 && row("topics", "tp3").getIntValue("opposition") == 1;
			}
		});
		// The resume reloads only the first page, so the count returns to 10 and row 1 carries the
		// backend's new numbers.
		main.pause().resume();
		await("the new counts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 10 && "2".equals(((CourseTopic) list.getAdapter().getItem(1)).getSupport());
			}
		});
		assertEquals("1", ((CourseTopic) list.getAdapter().getItem(1)).getOpposition());
		// a second support is refused on the phone: the backend's count stays
		int toasts = ShadowToast.shownToastCount();
		tap(list.getAdapter().getView(1, null, list).findViewById(R.id.dianzan));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		tap(list.getAdapter().getView(1, null, list).findViewById(R.id.pinglun));
		ThemeCommentsList replies = next(main.get(), ThemeCommentsList.class);
		assertEquals("tp3", replies.getIntent().getStringExtra("topicid"));
		// The refused second support and the trip to the replies screen leave the backend's count
		// at 2.
		assertEquals(2, row("topics", "tp3").getIntValue("support"));
	}
}
