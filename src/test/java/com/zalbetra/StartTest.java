package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalbetra.ui.SlidingMenu;
import com.zalbetra.utils.Util;
import com.zalbetra.view.CampusChannelList;
import com.zalbetra.view.LeopardApplication;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.SettingActivity;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.UserRegister;
import com.zalbetra.view.chat.SubConversationListActivtiy;
import com.zalbetra.view.course.CourseList;
import com.zalbetra.view.information.InformationListActivity;
import com.zalbetra.view.resources.ResourcesStoreList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Jobs 1 and 2: the launcher, its side menu and its bottom bar. */
public class StartTest extends JobTest {

	private static MainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
	}

	/** A view of the shown tabs (the side menu holds views with the same ids). */
	private static View tab(Activity main, int id) {
		return main.findViewById(R.id.content_fragment).findViewById(id);
	}

	/** The menu scrolls smoothly: lets the clock run and draws until it stands at scrollX. */
	private static void slidesTo(final Activity main, final int scrollX) throws Exception {
		final SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.id_menu);
		final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		await("the menu at " + scrollX, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
				main.getWindow().getDecorView().draw(canvas);
				return menu.getScrollX() == scrollX;
			}
		});
	}

	@Test
	public void startShowsHomeAndNavigates() throws Exception {
		MainActivity main = launch();
		awaitText(main, "Introduction to Programming");
		assertTrue(texts(main).contains("Spring term starts"));
		assertTrue(main.findViewById(R.id.user_login_re).isShown());
		assertFalse(main.findViewById(R.id.user_message_lin).isShown());

		// the top-left button opens the closed menu, a second click closes it
		int closed = main.findViewById(R.id.id_menu).getScrollX();
		assertTrue(closed > 0);
		tap(tab(main, R.id.home_top));
		slidesTo(main, 0);
		tap(tab(main, R.id.home_top));
		slidesTo(main, closed);

		// the bottom bar: each tab shows its page and takes the selected colour
		int[] tabs = { R.id.ebusiness, R.id.f_posting, R.id.convenience, R.id.home_page };
		int[] pages = { R.id.user_login_state_res, R.id.listView1, R.id.listView, R.id.mCampaigndetailImageCarousel };
		int selected = main.getResources().getColor(R.color.new_bottom_zi2);
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			shadowOf(Looper.getMainLooper()).idle();
			for (int j = 0; j < tabs.length; j++) {
				View page = tab(main, pages[j]);
				assertEquals(i + "/" + j, i == j, page != null && page.isShown());
				assertEquals(i == j, ((TextView) main.findViewById(tabs[j])).getCurrentTextColor() == selected);
			}
		}

		// the chat tab opens the IM's conversation list through its rong:// intent
		click(main, R.id.home_group);
		Intent chats = shadowOf(main).getNextStartedActivity();
		assertEquals(SubConversationListActivtiy.class.getName(),
				main.getPackageManager().resolveActivity(chats, 0).activityInfo.name);
		Robolectric.buildActivity(SubConversationListActivtiy.class, chats).setup();

		// the first BACK only warns (the second one within two seconds ends the process)
		int toasts = ShadowToast.shownToastCount();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	@Test
	public void savedLoginShowsTheUserAndConnectsTheIm() throws Exception {
		final UserLogin login = open(UserLogin.class, null);
		type(login, R.id.name, "student1");
		type(login, R.id.pwd, "123456");
		click(login, R.id.login);
		await("the login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// the next start: nothing in memory, the application restores the login from the prefs
		Util.setUser(null);
		Util.login = false;
		((LeopardApplication) RuntimeEnvironment.getApplication()).onCreate();
		MainActivity main = launch();
		assertTrue(main.findViewById(R.id.user_message_lin).isShown());
		assertFalse(main.findViewById(R.id.user_login_re).isShown());
		assertEquals("student1", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertTrue(Util.login);
	}

	@Test
	public void sideMenuOpensEachScreen() throws Exception {
		MainActivity main = launch();
		int[] entries = { R.id.zx_zhongxin, R.id.user_center_login, R.id.user_center_register, R.id.kc_zhongxin,
				R.id.zy_zhongxin, R.id.xy_tongdao, R.id.xt_shezhi };
		Class<?>[] screens = { InformationListActivity.class, UserLogin.class, UserRegister.class, CourseList.class,
				ResourcesStoreList.class, CampusChannelList.class, SettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			next(main, screens[i].asSubclass(Activity.class));
		}
		// teaching service is a toast only
		int toasts = ShadowToast.shownToastCount();
		click(main, R.id.jx_fuwu);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// home brings the home tab back from another tab
		click(main, R.id.ebusiness);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.xt_shouye);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab(main, R.id.mCampaigndetailImageCarousel).isShown());
		assertFalse(tab(main, R.id.user_login_state_res).isShown());
	}
}
