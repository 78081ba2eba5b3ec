/*
 * Drives the launcher's me tab against the seeded backend. It checks which screen each entry
 * starts while logged out and after logging in, that my home shows the user's details, and that
 * the profile editor stores edits and avatars. meTab finds the tab's view inside the content
 * fragment, and opens taps one entry and reads the class name of the intent the launcher recorded,
 * so each check uses up exactly one started intent. openProfile logs in first and reaches the
 * profile screen through the tab. The avatar tests feed camera, crop and gallery results back
 * through the activity's shadow, in the order the screen requests them.
 */
package com.zalbetra;

import static com.zalbetra.AccountsTest.awaitFinish;
import static com.zalbetra.AccountsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.byl.datepicker.wheelview.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalbetra.utils.Util;
import com.zalbetra.view.LifeActivity;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.SettingActivity;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.UserRegister;
import com.zalbetra.view.chat.PeopleNearbyList;
import com.zalbetra.view.user.MyCourseListActivity;
import com.zalbetra.view.user.MyDownloadActivity;
import com.zalbetra.view.user.MyFriendsListActivity;
import com.zalbetra.view.user.MyPerformanceActivity;
import com.zalbetra.view.user.MyTestListActivity;
import com.zalbetra.view.user.MyWorkListActivity;
import com.zalbetra.view.user.UserMessageActivity;
import com.zalbetra.web.Web;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Jobs 6, 7 and 8: the "me" tab, my home, editing the profile. */
public class MeTabTest extends JobTest {

	/** The me tab's view, opened from the launcher's bottom bar. */
	private static View meTab(Activity main) {
		// Tapping the bottom-bar button only posts the fragment change, so the main looper is
		// idled to let it run before the container is searched.
		click(main, R.id.ebusiness);
		shadowOf(Looper.getMainLooper()).idle();
		// The container may hold several fragment views; the child that contains user_home is
		// taken as the me tab, and the test fails if no child does.
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content_fragment);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).findViewById(R.id.user_home) != null)
				return content.getChildAt(i);
		throw new AssertionError("no me tab");
	}

	/** Clicks the entry and returns the screen it starts (null when none). */
	private static String opens(Activity main, View tab, int entry) {
		// tap first checks that the entry and each of its ancestors is VISIBLE, so an entry hidden
		// in the current login state fails the test instead of being clicked.
		tap(tab.findViewById(entry));
		// getNextStartedActivity removes the intent it returns, so each call sees only what this
		// tap started; null means the tap started nothing.
		Intent started = shadowOf(main).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void meTabEntries() throws Exception {
		// Clearing the shared image loader's memory cache keeps an avatar cached by an earlier
		// test from ending the avatar wait below at once.
		ImageLoader.getInstance().clearMemoryCache();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View tab = meTab(main);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.user_login_state_res).getVisibility());
		// While logged out, each of these entries is expected to start the login screen instead of
		// its own list.
		int[] needLogin = { R.id.user_friend, R.id.user_zuoye, R.id.user_kecheng, R.id.user_download,
				R.id.ceshi_lianxi, R.id.user_jixiao };
		for (int id : needLogin)
			assertEquals(UserLogin.class.getName(), opens(main, tab, id));
		// While logged out, the nearby entry is expected to start no screen at all.
		assertNull(opens(main, tab, R.id.user_fujin));
		assertEquals(UserRegister.class.getName(), opens(main, tab, R.id.user_center_register));
		assertEquals(SettingActivity.class.getName(), opens(main, tab, R.id.setting));
		assertEquals(LifeActivity.class.getName(), opens(main, tab, R.id.user_home));

		// The login here goes through the tab's own login button, and the login screen is built
		// from the intent it recorded.
		tap(tab.findViewById(R.id.user_center_login));
		UserLogin screen = next(main, UserLogin.class);
		type(screen, R.id.name, "student1");
		type(screen, R.id.pwd, "123456");
		click(screen, R.id.login);
		awaitFinish(screen);
		// Pausing and resuming the launcher lets the tab read the logged-in user again before its
		// views are checked.
		controller.pause().resume();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.user_message_lin).getVisibility());
		assertEquals("student1", ((TextView) tab.findViewById(R.id.user_name)).getText().toString());
		// The avatar loads in the background; the wait ends once the memory cache holds a bitmap
		// for Web.course_base plus the seeded photo path of student1.
		await("the avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MemoryCacheUtils.findCachedBitmapsForImageUri(Web.course_base + "photo/u1.png",
						ImageLoader.getInstance().getMemoryCache()).isEmpty();
			}
		});

		// Each pair is an entry id and the activity it must start once logged in; message and
		// nearby now open their own screens too.
		Object[][] entries = { { R.id.user_message_lin, UserMessageActivity.class },
				{ R.id.user_friend, MyFriendsListActivity.class }, { R.id.user_zuoye, MyWorkListActivity.class },
				{ R.id.user_kecheng, MyCourseListActivity.class }, { R.id.user_download, MyDownloadActivity.class },
				{ R.id.ceshi_lianxi, MyTestListActivity.class }, { R.id.user_jixiao, MyPerformanceActivity.class },
				{ R.id.user_fujin, PeopleNearbyList.class }, { R.id.user_home, LifeActivity.class },
				{ R.id.setting, SettingActivity.class } };
		for (Object[] e : entries)
			assertEquals(((Class<?>) e[1]).getName(), opens(main, tab, (Integer) e[0]));
	}

	@Test
	public void myHomeShowsTheUser() throws Exception {
		// The user is logged in before the launcher is built, so the tab starts in its logged-in
		// state.
		awaitFinish(login("student3", "123456"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(meTab(main).findViewById(R.id.user_home));
		// texts gathers only visible text views, so each expected detail must really be on screen,
		// not just set on a hidden view.
		String shown = texts(next(main, LifeActivity.class));
		for (String s : new String[] { "student3", "Chen Jie", "Mathematics 2023 Class 1", "Numbers first",
				"student3@example.edu" })
			assertTrue(s + " in " + shown, shown.contains(s));
	}

	/**
	 * Shared start of the profile tests: log in with the seed password, open the me tab and follow
	 * the message row to the profile screen.
	 */
	private static UserMessageActivity openProfile(String user) throws Exception {
		awaitFinish(login(user, "123456"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(meTab(main).findViewById(R.id.user_message_lin));
		return next(main, UserMessageActivity.class);
	}

	@Test
	public void editProfileWithoutAvatar() throws Exception {
		UserMessageActivity screen = openProfile("teacher1");
		String shown = texts(screen);
		for (String s : new String[] { "teacher1@example.edu", "Teaching is learning twice", "Software 2023 Class 2" })
			assertTrue(s + " in " + shown, shown.contains(s));
		// The sex field keeps its choice as an Integer tag: teacher1 starts at 0, and picking
		// wheel item 0 below turns the tag into 1.
		assertEquals(0, screen.findViewById(R.id.mUploadUserInfoSex).getTag());

		click(screen, R.id.mUploadUserInfoSex);
		// The sex picker is a dialog, so the latest dialog is the one this click just opened.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheel_sex)).setCurrentItem(0);
		tap(wheel.findViewById(R.id.queding));
		assertEquals(1, screen.findViewById(R.id.mUploadUserInfoSex).getTag());
		type(screen, R.id.mUploadUserInfoNick, "Office hours on Fridays");
		type(screen, R.id.mUploadUserInfoEmail, "wang.fang@example.edu");
		click(screen, R.id.mUploadUserInfoSubmitBtn);
		awaitFinish(screen);

		// The users table is read by position; index 1 is the row this test expects for teacher1.
		JSONObject stored = server.table("users").getJSONObject(1);
		assertEquals("1", stored.getString("gender"));
		assertEquals("Office hours on Fridays", stored.getString("sign"));
		assertEquals("wang.fang@example.edu", stored.getString("email"));
		// No avatar was picked, so the stored photo path stays as seeded.
		assertEquals("photo/u2.png", stored.getString("photo"));
		// The logged-in user held by Util must carry the new signature too, not only the backend
		// row.
		assertEquals("Office hours on Fridays", Util.getUser().getSign());
	}

	@Test
	public void editProfileWithCameraAvatar() throws Exception {
		UserMessageActivity screen = openProfile("student1");
		// The Media provider from TopicJobsTest is registered under MediaStore.AUTHORITY so the
		// screen's media-store calls have a provider to answer them.
		Robolectric.buildContentProvider(TopicJobsTest.Media.class).create(MediaStore.AUTHORITY);
		ShadowActivity shadow = shadowOf(screen);
		click(screen, R.id.user_logo);
		// The avatar menu is a PopupWindow, which Robolectric tracks on the application's shadow,
		// not the activity's.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tap(popup.getContentView().findViewById(R.id.photo_camera));
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 40 by 40 single-colour bitmap compressed as JPEG at quality 90 gives a real image file
		// for the screen to read.
		Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(photo);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera result carries no data intent, as when the photo is written to EXTRA_OUTPUT;
		// the screen is then expected to start the crop.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		// then the crop screen hands back the cropped picture
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// The crop result returns the bitmap under the "data" extra.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));

		type(screen, R.id.mUploadUserInfoNick, "New avatar");
		click(screen, R.id.mUploadUserInfoSubmitBtn);
		awaitFinish(screen);

		// student1 is read as row 0 of the users table.
		JSONObject stored = server.table("users").getJSONObject(0);
		assertEquals("New avatar", stored.getString("sign"));
		assertEquals("student1@example.edu", stored.getString("email"));
		String path = stored.getString("photo");
		// The uploaded avatar is stored under the avatar/ prefix, and that same path becomes the
		// local user's photo.
		assertTrue(path, path.startsWith("avatar/"));
		assertEquals(path, Util.getUser().getPhoto());
		// Fetching the stored path from the server's course_base route and comparing it byte for
		// byte with the camera file shows the upload carried the JPEG exactly as written.
		InputStream in = new URL(server.baseUrl() + "/leopard/course_base/" + path).openStream();
		assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
		in.close();
	}

	/** A gallery whose rows give the picture's name before its path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the query runs; it fills the single row's DATA column.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query, whatever its arguments, returns one row with id 1 and DISPLAY_NAME before
		 * DATA, so the screen has to read the path by column name; reading the second column would
		 * give "beach.jpg".
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { 1, "beach.jpg", path });
			return c;
		}

		/**
		 * Only query is exercised; the other operations return null or zero.
		 */
		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void avatarPickedFromTheGalleryOpensTheCropScreen() throws Exception {
		UserMessageActivity screen = openProfile("student1");
		// Registered under the authority "gallery" so the content uri handed back below resolves
		// to this provider.
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		File picture = new File(screen.getFilesDir(), "beach.jpg");
		// The three bytes only make the file exist; the test checks its path, not its content.
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		Gallery.path = picture.getPath();
		ShadowActivity shadow = shadowOf(screen);
		click(screen, R.id.user_logo);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tap(popup.getContentView().findViewById(R.id.photo_album));
		Intent album = shadow.getNextStartedActivityForResult().intent;
		// The album result carries a content uri that the screen must turn into a file path
		// through Gallery.
		shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// The crop screen must receive the file uri of the path from the DATA column.
		assertEquals(Uri.fromFile(picture), crop.getData());
	}
}
