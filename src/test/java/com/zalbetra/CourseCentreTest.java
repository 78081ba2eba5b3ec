/*
 * Drives the course centre and course search screens under Robolectric against the test backend,
 * and checks what their lists show after taps, scrolls and category picks. Each test opens a
 * screen and taps views by id. It then polls with await until the adapter reaches an exact row
 * count or a text appears, and only then asserts on titles. CoursePageTest also calls the static
 * helpers pickCategory, awaitCount and scrollToEnd, so a change to them affects both files. titles
 * reads only Course items from an adapter and skips any other rows.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbetra.bean.Course;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.course.CourseList;
import com.zalbetra.view.course.CourseMessage;
import com.zalbetra.view.course.SearchCourseListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 14 (course centre) and 15 (course search). */
public class CourseCentreTest extends JobTest {

	@Test
	public void courseCentreShowsPagedCoursesAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.kc_zhongxin);
		CourseList centre = next(main, CourseList.class);
		GridView grid = (GridView) centre.findViewById(R.id.gridView);
		// The first page holds ten courses. Scrolling to the end asks for the next page, which
		// brings the list to twelve, and the last of them sits at index 11.
		awaitCount(grid, 10);
		awaitText(centre, "Introduction to Programming");
		scrollToEnd(grid);
		awaitCount(grid, 12);
		assertEquals("Web Development", titles(grid).get(11));

		// Position 11 is the twelfth course, so the CourseMessage screen it starts must show that
		// same title.
		grid.performItemClick(null, 11, 11);
		CourseMessage page = next(centre, CourseMessage.class);
		awaitText(page, "Web Development");

		click(centre, R.id.search_type);
		next(centre, SearchCourseListActivity.class);
	}

	@Test
	public void sortTabsAndCategoriesChangeTheList() throws Exception {
		CourseList centre = open(CourseList.class, new Intent());
		GridView grid = (GridView) centre.findViewById(R.id.gridView);
		awaitCount(grid, 10);
		assertEquals(Arrays.asList("Introduction to Programming", "Computer Networks"), titles(grid).subList(0, 2));

		click(centre, R.id.hot_course);
		awaitCount(grid, 10);
		assertEquals(Arrays.asList("Introduction to Programming", "Web Development", "Data Structures"), titles(grid).subList(0, 3));
		click(centre, R.id.latest_course);
		awaitCount(grid, 10);
		assertEquals(Arrays.asList("Database Systems", "Operating Systems"), titles(grid).subList(0, 2));
		click(centre, R.id.recommend_course);
		awaitCount(grid, 10);
		for (int i = 0; i < 10; i++) {
			// Pins the status of each of the ten recommended rows: the condition gives "1" for
			// indexes 0 to 8 and "0" for index 9 only.
			assertEquals(i < 9 ? "1" : "0", ((Course) grid.getAdapter().getItem(i)).getStatus());
		}

		// a tab tapped while the one before is still loading shows its own courses only
		click(centre, R.id.hot_course);
		click(centre, R.id.latest_course);
		awaitCount(grid, 10);
		// Waiting a fixed 1.5 s after the latest tab has filled gives the earlier hot_course reply
		// time to arrive. The count and order checked next prove that the late reply did not
		// replace or add to the latest tab's rows.
		final long settled = System.currentTimeMillis() + 1500;
		await("both replies", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > settled;
			}
		});
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(Arrays.asList("Database Systems", "Operating Systems"), titles(grid).subList(0, 2));

		// Computer Science / Programming
		click(centre, R.id.right_type);
		// Picking a category sets top_title to the child's name and narrows the grid to that
		// category's three courses.
		pickCategory(1, 0);
		awaitCount(grid, 3);
		assertEquals("Programming", ((TextView) centre.findViewById(R.id.top_title)).getText().toString());
		assertEquals(Arrays.asList("Introduction to Programming", "Data Structures", "Web Development"), titles(grid));
		// a tab keeps the category
		click(centre, R.id.hot_course);
		awaitCount(grid, 3);
		assertEquals(Arrays.asList("Introduction to Programming", "Web Development", "Data Structures"), titles(grid));
		// the app's own first entry clears it
		click(centre, R.id.right_type);
		// Group 0, child 0 drops the category filter, so all ten first-page courses come back.
		pickCategory(0, 0);
		awaitCount(grid, 10);
	}

	@Test
	public void searchNeedsAKeywordAndNarrowsByCategory() throws Exception {
		SearchCourseListActivity search = open(SearchCourseListActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.mListView);
		// The toast count is read first so that the assertion counts only the toast from tapping
		// search with an empty keyword. The adapter staying null shows that no list was built.
		int toasts = ShadowToast.shownToastCount();
		click(search, R.id.to_search);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertNull(list.getAdapter());

		// An unmatched keyword gives an empty list, because titles returns nothing when the
		// adapter is null or holds no rows.
		assertEquals(0, find(search, "zzz").size());
		assertEquals(Arrays.asList("Calculus I", "Calculus II"), find(search, "Calculus"));
		// The trailing newline keeps "Calculus I" from matching inside "Calculus II", so each row
		// is checked on its own.
		awaitText(search, "Calculus I\n");
		awaitText(search, "Calculus II\n");

		// the first tap fetches the categories, then shows them
		click(search, R.id.right_type);
		pickCategory(1, 0);
		// The category name is appended to the existing title after a hyphen rather than replacing
		// it.
		assertTrue(((TextView) search.findViewById(R.id.top_title)).getText().toString().endsWith("-Programming"));
		// The Programming category holds neither Calculus course, while the category picked next
		// holds both.
		assertEquals(0, find(search, "Calculus").size());
		click(search, R.id.right_type);
		pickCategory(2, 0);
		assertEquals(Arrays.asList("Calculus I", "Calculus II"), find(search, "Calculus"));
	}

	/**
	 * Types the keyword, taps search and waits until the loading view is GONE, then reads the
	 * rows. This relies on the screen hiding that view once any reply, empty or not, has been
	 * handled.
	 */
	private List<String> find(SearchCourseListActivity search, String keyword) throws Exception {
		type(search, R.id.edit_keyword, keyword);
		click(search, R.id.to_search);
		final View loading = search.findViewById(R.id.loading);
		await("the search", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
		return titles((AdapterView<?>) search.findViewById(R.id.mListView));
	}

	/** Waits for the category popup and picks a child of a group, as a tap on it would. */
	static void pickCategory(int group, int child) throws Exception {
		// Polls Robolectric's record of the latest popup window until it exists and is showing,
		// since the popup may appear only after the categories have been fetched.
		await("the category popup", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		// The popup is looked up again here, because the one found inside the Callable is not
		// reachable outside it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView list = (ExpandableListView) popup.getContentView().findViewById(R.id.list);
		// Expanding first gives the child a flat position. With no other group expanded, group 1
		// child 0 lands at flat position 2: group 0 is row 0, group 1 is row 1, and its first
		// child is row 2.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
		// Picking a child must also close the popup.
		assertTrue(!popup.isShowing());
	}

	static void awaitCount(final AdapterView<?> view, final int count) throws Exception {
		await(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Requires the exact count, not a minimum, and treats a missing adapter as not
				// ready yet.
				return view.getAdapter() != null && view.getAdapter().getCount() == count;
			}
		});
	}

	/** Scrolls a list to its end and lets it stop there, as a fling to the bottom does. */
	static void scrollToEnd(AbsListView view) throws Exception {
		// The scroll listener is read from AbsListView's private field, because the widget gives
		// no public getter for the listener the screen installed.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(view);
		int count = view.getAdapter().getCount();
		// With firstVisible 0 and visibleCount equal to totalCount, the visible range reaches the
		// last row. For ten rows this is onScroll(view, 0, 10, 10), and the idle state that
		// follows acts as the end of the fling.
		listener.onScroll(view, 0, count, count);
		listener.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Only Course items are collected. A null adapter yields an empty list rather than an
	 * exception.
	 */
	private static List<String> titles(AdapterView<?> view) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			if (item instanceof Course) {
				titles.add(((Course) item).getTitle());
			}
		}
		return titles;
	}
}
