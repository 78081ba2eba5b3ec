/*
 * Drives the account screens as a user would, typing into fields, clicking buttons and picking
 * drop-down rows, then checks the outcome on screen, in the users table of the test server, in the
 * user held by Util and in the "user" shared preferences. Several tests log in first through
 * login(), and rejected input is recognised by exactly one new toast with the screen still open.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.SettingActivity;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.UserRegister;
import com.zalbetra.view.user.UpdatePassWordActivity;
import com.zalbetra.view.user.UserMessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Jobs 3, 4, 5 and 9: register, login, logout, change password. */
public class AccountsTest extends JobTest {

	/** Logs in through the login screen as a user would; returns the screen. */
	static UserLogin login(String name, String pwd) throws Exception {
		UserLogin screen = open(UserLogin.class, new Intent());
		type(screen, R.id.name, name);
		type(screen, R.id.pwd, pwd);
		click(screen, R.id.login);
		// Waiting for the toast means the backend has answered, whether the login succeeded or
		// not; callers then check finishing or the toast text.
		awaitToast();
		return screen;
	}

	static void awaitFinish(final Activity screen) throws Exception {
		await(screen.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isFinishing turns true once the screen has called finish(), which the screens
				// under test do when they succeed.
				return screen.isFinishing();
			}
		});
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and "user" is the same file the application reads its saved
		// login from at start-up.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
	}

	/** Opens the drop-down of the field, waits for its rows and picks the one with that text. */
	private static void pick(UserRegister screen, int field, String row) throws Exception {
		// The popup shown before the click is remembered so the wait only passes for a new popup,
		// not a stale one left by an earlier field.
		final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(screen, field);
		await("the drop-down", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return p != before && p.isShowing() && p.getContentView() instanceof ListView;
			}
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row.equals(list.getAdapter().getItem(i))) {
				// performItemClick with a null view and the index as id acts as a tap on that row;
				// picking must also close the drop-down.
				list.performItemClick(null, i, i);
				assertFalse(popup.isShowing());
				return;
			}
		throw new AssertionError(row + " not in the drop-down");
	}

	static UserRegister fillRegister(String login, String pwd, String confirm, String email) throws Exception {
		UserRegister screen = open(UserRegister.class, new Intent());
		// Picks the student type first; the registration test expects userType "0" for this
		// choice.
		click(screen, R.id.student);
		type(screen, R.id.login_name, login);
		type(screen, R.id.real_name, "Zhao Lan");
		type(screen, R.id.login_pwd, pwd);
		type(screen, R.id.qr_pwd, confirm);
		type(screen, R.id.user_email, email);
		pick(screen, R.id.school, "Riverside College");
		pick(screen, R.id.classes, "Mathematics 2023 Class 1");
		return screen;
	}

	@Test
	public void registerThenLogInWithTheNewUser() throws Exception {
		UserRegister screen = fillRegister("zhaolan", "pw7788", "pw7788", "zhao@example.edu");
		click(screen, R.id.register);
		awaitFinish(screen);
		assertEquals("Registered", ShadowToast.getTextOfLatestToast());
		assertEquals("zhaolan", Util.getUser().getLoginName());
		assertEquals("Mathematics 2023 Class 1", Util.getUser().getGroupName());
		// The last users row is the one just registered; its school and group ids show what the
		// two drop-down picks mapped to.
		JSONObject stored = (JSONObject) server.table("users").get(server.table("users").size() - 1);
		assertEquals("Zhao Lan", stored.getString("realName"));
		assertEquals("0", stored.getString("userType"));
		assertEquals("s2", stored.getString("schoolId"));
		assertEquals("cl21", stored.getString("groupId"));
		assertEquals("zhao@example.edu", stored.getString("email"));

		// Clearing the user makes the second step a real login instead of reusing the session that
		// registering left behind.
		Util.setUser(null);
		awaitFinish(login("zhaolan", "pw7788"));
		assertEquals(stored.getString("userId"), Util.getUser().getUserId());
	}

	@Test
	public void registerFormRules() throws Exception {
		int users = server.table("users").size();
		// an empty field, a Chinese login name, passwords that differ, a bad e-mail: a toast, no request
		String[][] bad = { { "", "pw1", "pw1", "a@b.cn" }, { "zhao\u5170", "pw1", "pw1", "a@b.cn" },
				{ "zhaolan", "pw1", "pw2", "a@b.cn" }, { "zhaolan", "pw1", "pw1", "a.b.cn" },
				{ "zhaolan", "pw1", "pw1", "" } };
		for (String[] f : bad) {
			UserRegister screen = fillRegister(f[0], f[1], f[2], f[3]);
			int toasts = ShadowToast.shownToastCount();
			click(screen, R.id.register);
			// One new toast per attempt and a screen still open show the form refused the input
			// itself.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertFalse(screen.isFinishing());
		}
		// An unchanged users count confirms none of the five refused forms created an account.
		assertEquals(users, server.table("users").size());
		assertNull(Util.getUser());
		// a taken login name: the backend's message
		UserRegister screen = fillRegister("student2", "pw1", "pw1", "a@b.cn");
		click(screen, R.id.register);
		assertEquals("This login name is taken", awaitToast());
		assertFalse(screen.isFinishing());
		assertNull(Util.getUser());
	}

	@Test
	public void schoolTappedTwiceListsEachSchoolOnce() throws Exception {
		UserRegister screen = open(UserRegister.class, new Intent());
		assertTrue(screen.findViewById(R.id.school).isShown());
		click(screen, R.id.school);
		click(screen, R.id.school);
		// each of the two answers opens the drop-down; a moment later both have come
		final long moment = System.currentTimeMillis() + 2000;
		await("both answers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return System.currentTimeMillis() > moment && p.isShowing() && p.getContentView() instanceof ListView;
			}
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		// The row count must equal the schools table size, so the second answer did not add a
		// second copy of each school.
		assertEquals(server.table("schools").size(), list.getAdapter().getCount());
	}

	@Test
	public void loginSavesTheUserAndPrefillsTheForm() throws Exception {
		// Reset first so the assertion below can only pass if this login connected the IM.
		Util.login = false;
		UserLogin screen = login("student1", "123456");
		awaitFinish(screen);
		assertEquals("Welcome, Li Ming", ShadowToast.getTextOfLatestToast());
		assertEquals("u1", Util.getUser().getUserId());
		assertTrue("the IM connects", Util.login);
		SharedPreferences sp = prefs();
		assertEquals("student1", sp.getString("username", null));
		assertEquals("123456", sp.getString("password", null));
		assertEquals("u1", JSONObject.parseObject(sp.getString("userMessage", null)).getString("userId"));
		// The saved time is checked only as a run of digits, not for its value.
		assertTrue(sp.getString("time", "").matches("\\d+"));

		// A second login screen reads the saved name and password back into its form.
		UserLogin again = open(UserLogin.class, new Intent());
		assertTrue(texts(again).contains("student1"));
		assertEquals("123456", ((TextView) again.findViewById(R.id.pwd)).getText().toString());
	}

	@Test
	public void loginRules() throws Exception {
		String[][] empty = { { "", "123456" }, { "student1", "" } };
		for (String[] f : empty) {
			UserLogin screen = open(UserLogin.class, new Intent());
			type(screen, R.id.name, f[0]);
			type(screen, R.id.pwd, f[1]);
			int toasts = ShadowToast.shownToastCount();
			click(screen, R.id.login);
			// Both empty-field cases must be refused before any request: one toast, screen still
			// open.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertFalse(screen.isFinishing());
		}
		// A wrong password must leave no user in Util and write nothing to the prefs.
		UserLogin screen = login("student1", "654321");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(Util.getUser());
		assertNull(prefs().getString("username", null));
	}

	@Test
	public void logoutClearsTheUserAndTheSavedLogin() throws Exception {
		awaitFinish(login("teacher1", "123456"));
		SettingActivity settings = open(SettingActivity.class, new Intent());
		click(settings, R.id.tuichu_login);
		assertNull(Util.getUser());
		// Each of the four keys a login writes is removed on logout.
		for (String key : new String[] { "username", "password", "userMessage", "time" })
			assertNull(key, prefs().getString(key, null));
		UserLogin screen = open(UserLogin.class, new Intent());
		// With the saved login gone, the login form opens with an empty name.
		assertEquals("", ((TextView) screen.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void changePasswordThenTheOldOneFails() throws Exception {
		awaitFinish(login("student2", "123456"));
		UserMessageActivity profile = open(UserMessageActivity.class, new Intent());
		click(profile, R.id.update_password);
		UpdatePassWordActivity screen = next(profile, UpdatePassWordActivity.class);
		type(screen, R.id.user_old_pwd, "123456");
		type(screen, R.id.user_new_pwd, "abc999");
		type(screen, R.id.user_new_pwd2, "abc999");
		click(screen, R.id.update_password_submit);
		awaitFinish(screen);
		// The test relies on student2 being row 2 of the users table.
		assertEquals("abc999", server.table("users").getJSONObject(2).getString("password"));

		Util.setUser(null);
		// The old password now fails and keeps the screen open, while the new one logs in.
		assertFalse(login("student2", "123456").isFinishing());
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		awaitFinish(login("student2", "abc999"));
	}

	@Test
	public void changePasswordRules() throws Exception {
		awaitFinish(login("student3", "123456"));
		// empty old, empty new, new equal to old, the repeat differs: a toast, nothing sent
		String[][] bad = { { "", "n1", "n1" }, { "123456", "", "" }, { "123456", "123456", "123456" },
				{ "123456", "n1", "n2" } };
		// Each bad case opens a fresh screen so earlier input cannot carry over.
		for (String[] f : bad) {
			UpdatePassWordActivity screen = open(UpdatePassWordActivity.class, new Intent());
			type(screen, R.id.user_old_pwd, f[0]);
			type(screen, R.id.user_new_pwd, f[1]);
			type(screen, R.id.user_new_pwd2, f[2]);
			int toasts = ShadowToast.shownToastCount();
			click(screen, R.id.update_password_submit);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertFalse(screen.isFinishing());
		}
		// a wrong old password: the backend's msg, the screen stays
		UpdatePassWordActivity screen = open(UpdatePassWordActivity.class, new Intent());
		type(screen, R.id.user_old_pwd, "000000");
		type(screen, R.id.user_new_pwd, "n1");
		type(screen, R.id.user_new_pwd2, "n1");
		click(screen, R.id.update_password_submit);
		assertEquals("The old password is wrong", awaitToast());
		assertFalse(screen.isFinishing());
		// Row 3 is this test's account; a refused change must leave its password as it was.
		assertEquals("123456", server.table("users").getJSONObject(3).getString("password"));
	}
}
