/*
 * Checks the home tab inside MainActivity: banner carousel, channel grid, course list, recommended
 * resources and news. The data comes first from the test backend and then from the local cache on
 * later starts. Helpers search only under the content_fragment view, and count either carousel
 * ImageViews or adapter rows. Each test edits server tables before building MainActivity, because
 * the activity fetches while it is being set up.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbetra.bean.Cache;
import com.zalbetra.service.CacheService;
import com.zalbetra.view.ArticleMessage;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.course.CourseMessage;
import com.zalbetra.view.resources.ResourcesList;
import com.zalbetra.view.resources.ResourcesStoreList;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 10: the home tab, from the backend and from the local cache. */
public class HomeTabTest extends JobTest {

	private static View home(Activity main, int id) {
		return main.findViewById(R.id.content_fragment).findViewById(id);
	}

	private static int bannerPages(Activity main) {
		// Only ImageView children count as banner pages, so any other children of the carousel are
		// ignored.
		ViewGroup carousel = (ViewGroup) home(main, R.id.mCampaigndetailImageCarousel);
		int pages = 0;
		for (int i = 0; i < carousel.getChildCount(); i++) {
			if (carousel.getChildAt(i) instanceof ImageView) {
				pages++;
			}
		}
		return pages;
	}

	private static int count(int id, Activity main) {
		return ((AdapterView<?>) home(main, id)).getAdapter().getCount();
	}

	@Test
	public void homeTabShowsTheBackendAndOpensRows() throws Exception {
		// Setting tj on every course and adding six channels under mobile001 give the home tab
		// more candidates than it shows, so the caps checked below are exercised.
		for (Object course : server.table("courses")) {
			((JSONObject) course).put("tj", true);
		}
		for (int i = 0; i < 6; i++) {
			JSONObject channel = new JSONObject();
			channel.put("id", "x" + i);
			channel.put("cid", "mobile001");
			channel.put("name", "Extra " + i);
			server.table("channels").add(channel);
		}
		// visible() attaches the activity's window, so list rows are laid out for getChildAt and
		// isShown.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		awaitText(main, "Introduction to Programming");
		assertEquals(3, bannerPages(main));
		assertTrue(texts(main).contains("Spring term starts"));
		// at most eight channels and six courses, with "show more" under the twelve courses
		assertEquals(8, count(R.id.gridView, main));
		assertEquals(6, count(R.id.myListView, main));
		assertEquals(View.VISIBLE, home(main, R.id.show_more).getVisibility());
		tap(home(main, R.id.show_more));
		next(main, ResourcesStoreList.class);
		tap(((ListView) home(main, R.id.myListView)).getChildAt(0));
		Intent course = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseMessage.class.getName(), course.getComponent().getClassName());
		// The first row opens CourseMessage for the first course in the backend table's order.
		assertEquals(server.table("courses").getJSONObject(0).getString("id"), course.getStringExtra("courseid"));

		// The recommended-resources tab fills tj_gridView, and its first store opens ResourcesList
		// with storeId st1.
		tap(home(main, R.id.tj_ziyuan));
		awaitText(main, "Open Courseware");
		tap(((ViewGroup) home(main, R.id.tj_gridView)).getChildAt(0));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(ResourcesList.class.getName(), store.getComponent().getClassName());
		assertEquals("st1", store.getStringExtra("storeId"));

		tap(home(main, R.id.zx_zhongxin));
		awaitText(main, "New library opens");
		tap(((ListView) home(main, R.id.zixun_listView)).getChildAt(0));
		awaitText(next(main, ArticleMessage.class), "New library opens");
	}

	@Test
	public void homeTabShowsTheCacheOnTheNextStart() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		awaitText(first, "Introduction to Programming");
		// The first start has cached the original banners. Changing the first banner's title on
		// the server shows which source a later start displays.
		server.table("banners").getJSONObject(0).put("title", "Exams in June");

		// the next start shows the cached answers before the backend's
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		String shown = texts(main);
		assertTrue(shown, shown.contains("Spring term starts") && shown.contains("Campus news")
				&& shown.contains("Introduction to Programming"));
		// Waits until the cache row's banner text holds the new title, which means the second
		// start's fetch has been stored.
		final CacheService cache = new CacheService(main);
		await("the new banners in the cache", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				List<Cache> rows = cache.getAllCaches();
				return rows.get(0).getBanner().contains("Exams in June");
			}
		});
		// the cached banners are not added a second time; the new ones wait for the next start
		assertEquals(3, bannerPages(main));
		assertTrue(texts(main).contains("Spring term starts"));
		// A third start reads the updated cache, so the new title appears.
		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		assertTrue(texts(third).contains("Exams in June"));
	}

	@Test
	public void newsTabWithAnEmptyCatalogLoadsNoArticles() throws Exception {
		// The web001 channels are gathered first and removed afterwards, because removing them
		// inside the for-each would throw ConcurrentModificationException.
		JSONArray channels = server.table("channels");
		List<Object> news = new ArrayList<Object>();
		for (Object channel : channels) {
			if ("web001".equals(((JSONObject) channel).getString("cid"))) {
				news.add(channel);
			}
		}
		channels.removeAll(news);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		awaitText(main, "Introduction to Programming");
		assertTrue(home(main, R.id.zx_zhongxin).isShown());
		// Tapping news with an empty catalog, then switching to resources and waiting for its
		// text, lets any news request settle before the catalog is restored.
		tap(home(main, R.id.zx_zhongxin));
		tap(home(main, R.id.tj_ziyuan));
		awaitText(main, "Open Courseware");
		// once the catalog has entries, the news tab asks again and shows the articles
		channels.addAll(news);
		tap(home(main, R.id.zx_zhongxin));
		awaitText(main, "New library opens");
	}
}
