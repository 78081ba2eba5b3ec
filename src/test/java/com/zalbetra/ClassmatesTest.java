/*
 * Exercises the classmates features against the test server's tables: the hub's classmates tab
 * with its friends and groups lists, the group screen, group search, follow requests, people
 * nearby and the location service. Logins here skip the login screen and put the backend's user
 * row straight into Util, so each test starts signed in. Screens load asynchronously, so most
 * checks first poll a view or adapter state, then look up table rows by key to confirm what the
 * backend stored.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbetra.bean.User;
import com.zalbetra.service.LocationService;
import com.zalbetra.utils.Util;
import com.zalbetra.view.GroupUserListActivity;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.chat.PeopleNearbyList;
import com.zalbetra.view.fragment.SearchGroupListActivity;
import com.zalbetra.view.user.MyFriendsListActivity;

import io.rong.imkit.ConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Jobs 25–30: classmates tab, groups, follow requests, people nearby and the IM. */
public class ClassmatesTest extends JobTest {

	/** Logs in as the app keeps a login: the backend's user JSON as a User. */
	private static void login(String userId) {
		// Going through the row's JSON text gives a User built the same way a saved login is
		// parsed; an unknown id leaves the current user unchanged.
		for (Object u : server.table("users"))
			if (((JSONObject) u).getString("userId").equals(userId))
				Util.setUser(JSON.parseObject(u.toString(), User.class));
	}

	/** The classmates tab (f_posting) of the hub. */
	private static View classmatesTab(MainActivity main) throws Exception {
		click(main, R.id.f_posting);
		// Idling the main looper lets the fragment change caused by the tab click complete, so the
		// fragment has a view to return.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The tab fragment is read from a private field by reflection, so renaming that field in
		// MainActivity breaks this helper.
		Field tab = MainActivity.class.getDeclaredField("xueyouFragment");
		tab.setAccessible(true);
		return ((android.support.v4.app.Fragment) tab.get(main)).getView();
	}

	private static void awaitRows(final ListView list, final int rows) throws Exception {
		await(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count must match exactly; a list with more rows than expected never
				// satisfies the wait.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	private static String json(String table, String key, String value) {
		for (Object row : server.table(table))
			if (((JSONObject) row).getString(key).equals(value))
				return row.toString();
		// null means no row matched, which the tests use to confirm a row was deleted.
		return null;
	}

	private static Intent group(String id, String owner, String name) {
		// Builds the "message" extra the group screen reads: a JSON object with the group's id,
		// owner id and name.
		return new Intent().putExtra("message", "{\"id\":\"" + id + "\",\"userId\":\"" + owner + "\",\"groupName\":\"" + name + "\"}");
	}

	/** The TitlePopup's entries of the group screen, once it is shown. */
	private static LinearLayout menu(GroupUserListActivity screen) {
		click(screen, R.id.right_type);
		// The popup's item container holds one child per menu entry, which the tests count and tap
		// by index.
		return (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.title_popup_items);
	}

	@Test
	public void classmatesTabListsFriendsAndGroupsAndCreatesAGroup() throws Exception {
		login("u1");
		MainActivity main = open(MainActivity.class, new Intent());
		View tab = classmatesTab(main);
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		// u1's friends list is expected to hold exactly one row.
		awaitRows(list, 1);
		awaitText(main, "Zhang Wei");
		// The row view is built from the adapter and tapped directly, so no scrolling or layout is
		// needed.
		tap(list.getAdapter().getView(0, null, list));
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Zhang Wei", chat.getStringExtra(ConversationActivity.TITLE));
		// The chat targets the friend's user id, u3.
		assertEquals("u3", chat.getStringExtra(ConversationActivity.TARGET_ID));

		tap(tab.findViewById(R.id.keping_zuoye));
		awaitText(main, "Programming study group");
		// The groups tab lists u1's groups; a group u1 does not belong to must not appear.
		assertFalse(texts(main).contains("Teaching assistants"));
		tap(tab.findViewById(R.id.right_text));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.name)).setText("  ");
		tap(dialog.findViewById(R.id.queding));
		// A name of blanks is refused and the dialog stays open; a real name then creates the
		// group.
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.name)).setText("Maths club");
		tap(dialog.findViewById(R.id.queding));
		assertEquals("Group created", awaitToast());
		awaitRows(list, 2);
		awaitText(main, "Maths club");
		// After creating, the groups table holds 3 rows and the tab's list 2.
		assertEquals(3, server.table("groups").size());

		tap(tab.findViewById(R.id.search_type1));
		next(main, SearchGroupListActivity.class);
	}

	@Test
	public void noFriendsShowsAnEmptyListAndAResumeReloadsTheShownTab() throws Exception {
		login("u2");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View tab = classmatesTab(main.get());
		final ListView list = (ListView) tab.findViewById(R.id.listView1);
		final View loading = tab.findViewById(R.id.loading);
		await("the empty friends list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Zero rows together with a hidden spinner tells an empty answer apart from a list
				// still loading.
				return list.getAdapter() != null && list.getAdapter().getCount() == 0 && loading.getVisibility() == View.GONE;
			}
		});

		assertEquals(View.VISIBLE, tab.findViewById(R.id.keping_zuoye).getVisibility());
		tap(tab.findViewById(R.id.keping_zuoye));
		awaitText(main.get(), "Teaching assistants");
		final ListAdapter groups = list.getAdapter();
		// Pausing and resuming the hub must reload the tab that is showing, detected as a new
		// adapter object on the same list.
		main.pause().resume();
		await("the list loaded again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != groups;
			}
		});
		// After the reload the list still shows the groups tab's single row, not the empty friends
		// list.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(main.get()).contains("Teaching assistants"));
	}

	@Test
	public void groupMembersChatRenameAndDissolve() throws Exception {
		login("u1");
		GroupUserListActivity screen = open(GroupUserListActivity.class, group("g1", "u1", "Programming study group"));
		awaitText(screen, "Zhang Wei");
		assertTrue(texts(screen).contains("Li Ming"));
		click(screen, R.id.to_chat);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals("group", chat.getStringExtra(ConversationActivity.TYPE));
		assertEquals("Programming study group", chat.getStringExtra(ConversationActivity.TITLE));

		// Child 0 of the menu renames and child 1 dissolves; the rename dialog opens filled with
		// the current name.
		tap(menu(screen).getChildAt(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Programming study group", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
		((TextView) dialog.findViewById(R.id.name)).setText("Algorithms");
		tap(dialog.findViewById(R.id.queding));
		assertEquals("Renamed", awaitToast());
		// The new name appears in the title bar and is written into the g1 row of the groups
		// table.
		assertEquals("Algorithms", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
		assertTrue(json("groups", "id", "g1").contains("Algorithms"));

		tap(menu(screen).getChildAt(1));
		assertEquals("Dissolved", awaitToast());
		assertTrue(screen.isFinishing());
		// Dissolving closes the screen and deletes the g1 row.
		assertNull(json("groups", "id", "g1"));
	}

	@Test
	public void onlyTheOwnerIsOfferedToDissolve() throws Exception {
		login("u3");
		GroupUserListActivity screen = open(GroupUserListActivity.class, group("g1", "u1", "Programming study group"));
		awaitText(screen, "Zhang Wei");
		// A member who is not the owner gets one menu entry, against the owner's two in the test
		// above.
		assertEquals(1, menu(screen).getChildCount());
	}

	@Test
	public void joinAGroupFoundByName() throws Exception {
		login("u3");
		final SearchGroupListActivity screen = open(SearchGroupListActivity.class, new Intent());
		type(screen, R.id.edit_keyword, "Teach");
		click(screen, R.id.to_search);
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		// Header and footer views count as adapter rows, so the expected total adds them to the
		// one matching group.
		awaitRows(list, 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertTrue(texts(screen).contains("Teaching assistants"));
		assertFalse(texts(screen).contains("Programming study group"));
		// The first data row sits right after the headers; a long press on it asks to join and the
		// positive button confirms.
		int row = list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		await("the screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Joining writes u3 into the g2 row.
		assertTrue(json("groups", "id", "g2").contains("u3"));
	}

	@Test
	public void joiningAGroupOnceMoreIsRefused() throws Exception {
		login("u3");
		SearchGroupListActivity screen = open(SearchGroupListActivity.class, new Intent());
		// Searching with no keyword lists both groups; the first data row is a group u3 already
		// belongs to.
		click(screen, R.id.to_search);
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		awaitRows(list, 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		int row = list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Already a member", awaitToast());
		assertFalse(screen.isFinishing());
	}

	/**
	 * Switches to the requests tab and waits for the adapter the screen sets once every row has
	 * been filled in from user-info (the first tab's adapter shows the rows before that).
	 */
	private static ListView showRequests(MyFriendsListActivity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.mListView);
		final ListAdapter first = list.getAdapter();
		click(screen, R.id.keping_zuoye);
		await("the requests' own adapter", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != first;
			}
		});
		return list;
	}

	@Test
	public void followRequestsAccept() throws Exception {
		login("u1");
		MyFriendsListActivity screen = open(MyFriendsListActivity.class, new Intent());
		awaitText(screen, "Chen Jie");
		// The first tab shows no Accept buttons; those appear only on request rows.
		assertFalse(texts(screen).contains("Accept"));
		ListView list = showRequests(screen);
		awaitText(screen, "Wang Fang");
		// Taps Accept on the first data row; with no request left, the empty-state view then
		// replaces the list.
		tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tongyi));
		awaitToast();
		final View none = screen.findViewById(R.id.no_message_re);
		await("no requests left", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(json("friends", "friendId", "u2").contains("u1"));
		// Accepting records the friendship between u2 and u1 and removes u2's request.
		assertNull(json("requests", "userId", "u2"));
	}

	@Test
	public void tabsSwitchedWhileTheUsersAreFilledInKeepTheirOwnRows() throws Exception {
		// u1 has asked two more users, so the first tab is longer than the requests tab
		for (String id : new String[] { "u3", "u2" })
			server.table("requests").add(JSONObject.parseObject("{\"userId\":\"u1\",\"friendId\":\"" + id + "\"}"));
		login("u1");
		final MyFriendsListActivity screen = open(MyFriendsListActivity.class, new Intent());
		await("the first tab's list, whose users are then filled in one by one", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The spinner going away marks the first tab's list as shown while its users are
				// still being filled in, the moment the tab switch has to hit.
				return screen.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
		click(screen, R.id.keping_zuoye);
		// The requests tab must keep only its own row; first-tab users filled in late must not
		// replace it.
		awaitText(screen, "Wang Fang\nSoftware 2023 Class 2\n");
		assertFalse(texts(screen).contains("Chen Jie"));
		click(screen, R.id.yiping_zuye);
		// Switching back shows all three first-tab rows, each with name and class, in this order.
		awaitText(screen, "Chen Jie\nMathematics 2023 Class 1\nZhang Wei\nSoftware 2023 Class 1\nWang Fang\nSoftware 2023 Class 2\n");
	}

	@Test
	public void followSomeoneNearbyWhoRefuses() throws Exception {
		login("u3");
		PeopleNearbyList nearby = open(PeopleNearbyList.class, new Intent());
		// Opening the nearby screen starts LocationService.
		assertEquals(LocationService.class.getName(), shadowOf(nearby).getNextStartedService().getComponent().getClassName());
		awaitText(nearby, "Wang Fang");
		ListView list = (ListView) nearby.findViewById(R.id.listView1);
		// Row 1 of the nearby list is tapped to send a follow request.
		tap(list.getChildAt(1).findViewById(R.id.add_friend));
		assertEquals("Request sent", awaitToast());
		// The request stored for u3 targets u2.
		assertEquals("u2", JSON.parseObject(json("requests", "userId", "u3")).getString("friendId"));

		// Switching the session to u2 shows the same request from the receiving side.
		login("u2");
		MyFriendsListActivity requests = open(MyFriendsListActivity.class, new Intent());
		awaitText(requests, "Li Ming");
		list = showRequests(requests);
		awaitText(requests, "Zhang Wei");
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("Zhang Wei", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		tap(row.findViewById(R.id.jujue));
		awaitToast();
		// Refusing deletes the request without adding a friendship.
		assertNull(json("requests", "userId", "u3"));
		assertNull(json("friends", "friendId", "u2"));
	}

	@Test
	public void locationServiceKeepsTheFirstFix() throws Exception {
		// Only create() is run, so the service is live without being started or bound.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(31.23, LocationService.getLocation().getLatitude(), 1e-9);
		// The first fix becomes the stored location and also makes the service start
		// PeopleNearbyList.
		assertEquals(PeopleNearbyList.class.getName(),
				shadowOf(service.get()).getNextStartedActivity().getComponent().getClassName());

		// once the service is destroyed, later fixes no longer reach it
		service.destroy();
		Location later = new Location(fix);
		later.setLatitude(30.0);
		later.setTime(fix.getTime() + 60000);
		// Both clocks are advanced so the later fix is newer than the first; the unchanged
		// latitude then shows the destroyed service no longer receives fixes.
		later.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 60000000000L);
		shadowOf(manager).simulateLocation(later);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(31.23, LocationService.getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void aFriendsRowConnectsTheImThenOpensTheChat() throws Exception {
		login("u1");
		MainActivity main = open(MainActivity.class, new Intent());

		// not yet connected: a friend's row connects first, then opens the chat
		Util.login = false;
		View tab = classmatesTab(main);
		ListView friends = (ListView) tab.findViewById(R.id.listView1);
		awaitRows(friends, 1);
		tap(friends.getAdapter().getView(0, null, friends));
		// The tap itself connects the IM before the chat starts, and the chat opens with the
		// friend's name as its title.
		assertTrue(Util.login);
		assertEquals("Zhang Wei", shadowOf(main).getNextStartedActivity().getStringExtra(ConversationActivity.TITLE));
	}
}
