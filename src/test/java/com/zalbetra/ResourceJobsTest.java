/*
 * Robolectric tests that follow the side menu from the home screen into a resource store and check
 * its grid as filters, paging, refresh and a pause and resume change it, then the detail dialog's
 * text and previews, the video player screen, and a download that is stopped, resumed, finished
 * and removed. openStore has to run first in each grid test, since it sets the controller, list,
 * pull and grid fields that awaitRows, filter, details and drag read. Grid contents are compared
 * as one string of names, one a line, and each check polls through await instead of reading once.
 */
package com.zalbetra;

import static com.zalbetra.NewsJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixnevex.cloud.baiduplayer.view.VideoNewsDetailActivity;
import com.zalbetra.down.DownloadInfo;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.resources.ResourcesList;
import com.zalbetra.view.resources.ResourcesStoreList;
import com.zalbetra.view.user.MyDownloadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

/** Jobs 31-33: the resource centre and its list, the player screen, downloads. */
public class ResourceJobsTest extends JobTest {
	/**
	 * Row positions in the left list (listView3) of the right_type popup, passed to filter as its
	 * kind; they must follow the order of that list's rows.
	 */
	private static final int TYPE = 0, MEDIA = 1, SUBJECT = 2;
	/**
	 * Kept so a test can drive the list screen's lifecycle, as the resume test does with pause and
	 * resume.
	 */
	private ActivityController<ResourcesList> controller;
	private ResourcesList list;
	private PullToRefreshGridView pull;
	private GridView grid;

	/** Home → side menu resource centre → the store → its resource list. */
	private void openStore(int store) throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		click(main, R.id.zy_zhongxin);
		ResourcesStoreList stores = next(main, ResourcesStoreList.class);
		GridView storeGrid = (GridView) stores.findViewById(R.id.gridView);
		// The store grid must show exactly these two stores in this order, so store 0 opens the
		// courseware and store 1 the teaching library.
		assertEquals("Open Courseware\nTeaching Library\n", NewsJobsTest.rows(storeGrid));
		storeGrid.performItemClick(null, store, store);
		// The started intent is taken rather than launched, and the list screen is built from it
		// so the extras the store screen set reach ResourcesList.
		Intent intent = shadowOf(stores).getNextStartedActivity();
		assertEquals(ResourcesList.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(ResourcesList.class, intent).setup();
		list = controller.get();
		pull = (PullToRefreshGridView) list.findViewById(R.id.gridView);
		grid = pull.getRefreshableView();
	}

	/** Waits until the grid shows these resources (one name a line). */
	private void awaitRows(final String rows) throws Exception {
		await("rows " + rows, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The null check comes first so the && stops before getCount while the grid has no
				// adapter yet.
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0
						&& NewsJobsTest.rows(grid).equals(rows);
			}
		});
	}

	/** The popup of right_type: a filter kind on the left, then one of its entries. */
	private void filter(int kind, int entry) {
		click(list, R.id.right_type);
		// The kind on the left is picked before the entry on the right, both in the latest popup
		// window.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.listView3)).performItemClick(null, kind, kind);
		tap(row((ListView) popup.findViewById(R.id.listView2), entry));
	}

	/** Taps a resource and waits for its detail dialog. */
	private Dialog details(int position) throws Exception {
		// The dialog shown before the tap is kept so the wait ends only on a new one; the HTML
		// test calls details twice and would otherwise get its first dialog back at once.
		final Dialog before = ShadowDialog.getLatestDialog();
		grid.performItemClick(null, position, position);
		await("the detail dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Pending main-looper work runs first so the grid is laid out, then down, move and up follow
	 * 10 ms apart at x 50. drag(height - 20, height - 220) pulls 200 px upward at the list's end
	 * to load more; drag(20, 420) pulls 400 px downward at its top to refresh.
	 */
	private void drag(float fromY, float toY) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static String rowText(ListView downloads, int position) {
		StringBuilder out = new StringBuilder();
		collect(row(downloads, position), out);
		// The row's texts come one a line; trimming and turning newlines into spaces gives, for a
		// stopped download, "Algorithms handbook 0% Resume Remove".
		return out.toString().trim().replace('\n', ' ');
	}

	@Test
	public void eachFilterNarrowsTheStoresResources() throws Exception {
		openStore(0);
		// the list opens on the first resource type
		awaitRows("Calculus slides\n");
		// Each choice must leave exactly these rows: media entry 0 one row, subject entry 0 two,
		// type entry 2 one.
		filter(MEDIA, 0);
		awaitRows("Programming lecture 1\n");
		filter(SUBJECT, 0);
		awaitRows("Programming lecture 1\nAlgorithms handbook\n");
		filter(TYPE, 2);
		awaitRows("Algorithms handbook\n");
	}

	@Test
	public void aResumeStartsAgainAtTheFirstPageOfTheStore() throws Exception {
		openStore(0);
		awaitRows("Calculus slides\n");
		filter(SUBJECT, 0);
		awaitRows("Programming lecture 1\nAlgorithms handbook\n");
		// Pausing and resuming drops the subject filter's two rows and reloads the store's first
		// page, the single row shown on opening.
		controller.pause().resume();
		awaitRows("Calculus slides\n");
	}

	@Test
	public void loadMoreAppendsTheNextPageAndRefreshStartsAgain() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Twelve extra rows take resource 1's fields with their own id, title and createtime,
			// 1800000000001 for More 1 to 1800000000012 for More 12. Media entry 1 then matches 13
			// rows: the first page shows ten, setSelection(9) plus the upward drag adds More 10 to
			// 12, and setSelection(0) plus the downward drag starts again at the same ten.
			JSONObject extra = (JSONObject) server.table("resources").getJSONObject(1).clone();
			extra.put("id", "more" + i);
			extra.put("title", "More " + i);
			extra.put("createtime", 1800000000000L + i);
			server.table("resources").add(extra);
		}
		openStore(0);
		awaitRows("Calculus slides\n");
		filter(MEDIA, 1);
		awaitRows("Algorithms handbook\nMore 1\nMore 2\nMore 3\nMore 4\nMore 5\nMore 6\nMore 7\nMore 8\nMore 9\n");
		grid.setSelection(9);
		drag(pull.getHeight() - 20, pull.getHeight() - 220);
		awaitRows("Algorithms handbook\nMore 1\nMore 2\nMore 3\nMore 4\nMore 5\nMore 6\nMore 7\nMore 8\nMore 9\n"
				+ "More 10\nMore 11\nMore 12\n");
		grid.setSelection(0);
		drag(20, 420);
		awaitRows("Algorithms handbook\nMore 1\nMore 2\nMore 3\nMore 4\nMore 5\nMore 6\nMore 7\nMore 8\nMore 9\n");
	}

	@Test
	public void documentShowsItsDescriptionAndPreviewsAsHtml() throws Exception {
		openStore(1);
		awaitRows("Course design guide\n");
		filter(TYPE, 2);
		awaitRows("Lesson plan template\n");
		// The message button opens a second dialog holding only the description; the next details
		// call taps the row again for a fresh dialog before the preview.
		tap(details(0).findViewById(R.id.message));
		StringBuilder shown = new StringBuilder();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
		assertEquals("A template for weekly lesson plans.\n", shown.toString());

		tap(details(0).findViewById(R.id.yulan));
		// The preview is HTML loaded with a base URL, and its src must point at the document under
		// the server's /leopard/file_base/res/ path.
		String html = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("src=\"" + server.baseUrl() + "/leopard/file_base/res/lesson-plan.doc\""));
	}

	@Test
	public void videoPreviewPlaysInThePlayerScreenUntilBack() throws Exception {
		openStore(0);
		awaitRows("Calculus slides\n");
		filter(MEDIA, 0);
		awaitRows("Programming lecture 1\n");
		// For a video the preview button starts VideoNewsDetailActivity instead of a dialog, and
		// its returns button finishes it.
		tap(details(0).findViewById(R.id.yulan));
		VideoNewsDetailActivity player = next(list, VideoNewsDetailActivity.class);
		awaitText(player, "Programming lecture 1");
		click(player, R.id.returns);
		assertTrue(player.isFinishing());
	}

	@Test
	public void downloadCanStopResumeLandsItsFileAndIsRemoved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openStore(0);
		awaitRows("Calculus slides\n");
		filter(TYPE, 2);
		awaitRows("Algorithms handbook\n");
		Dialog dialog = details(0);
		// my downloads (me tab), open while the download starts
		MyDownloadActivity mine = open(MyDownloadActivity.class, new Intent());
		final ListView downloads = (ListView) mine.findViewById(R.id.listView);
		final int before = downloads.getAdapter().getCount();
		tap(dialog.findViewById(R.id.xiazai));
		assertEquals(before + 1, downloads.getAdapter().getCount());
		final int at = before;
		// The first tap on the state button stops the download at 0% with a Resume button; the
		// second tap resumes it until the row reads Done.
		tap(row(downloads, at).findViewById(R.id.download_state_btn));
		final DownloadInfo info = (DownloadInfo) downloads.getAdapter().getItem(at);
		assertEquals(DownloadInfo.STOPPED, info.getState());
		assertEquals("Algorithms handbook 0% Resume Remove", rowText(downloads, at));

		tap(row(downloads, at).findViewById(R.id.download_state_btn));
		await("the download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowText(downloads, at).equals("Algorithms handbook Done Remove");
			}
		});
		File file = new File(info.getFileSavePath());
		assertTrue(file.getPath(), file.getPath().startsWith(Environment.getExternalStorageDirectory() + "/com.zalbetra.view/file/"));
		// The first five bytes "%PDF-" show the served content arrived, not just an empty file.
		byte[] head = new byte[5];
		FileInputStream in = new FileInputStream(file);
		in.read(head);
		in.close();
		assertEquals("%PDF-", new String(head, "US-ASCII"));

		tap(row(downloads, at).findViewById(R.id.download_remove_btn));
		assertEquals(before, downloads.getAdapter().getCount());
		assertFalse(file.exists());
	}

	@Test
	public void myDownloadsShowOneListAfterTheScreenIsRecreated() throws Exception {
		ActivityController<MyDownloadActivity> mine = Robolectric.buildActivity(MyDownloadActivity.class).setup();
		// After recreate the content frame must hold exactly one child: one downloads list, not
		// two stacked.
		mine.recreate();
		assertEquals(1, ((ViewGroup) mine.get().findViewById(R.id.content_fragment)).getChildCount());
	}
}
