/*
 * Checks the news centre, article lists, the article page and the campus channel against the
 * seeded backend. rows waits until the adapter has items, then renders each position through the
 * adapter and flattens its visible texts to one line, so a whole list is compared as one string.
 * row supplies those views, which the tests also use as the clicked view.
 */
package com.zalbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalbetra.view.ArticleList;
import com.zalbetra.view.ArticleMessage;
import com.zalbetra.view.CampusChannelList;
import com.zalbetra.view.MainActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.information.InformationListActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Jobs 11-13: the news centre, article lists and articles, the campus channel. */
public class NewsJobsTest extends JobTest {

	/** Waits for the list's rows and returns their texts, one row a line. */
	static String rows(final AdapterView<?> list) throws Exception {
		// The wait needs an adapter with at least one item, so an empty list times out instead of
		// returning an empty string.
		await("rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			// Each row's texts are trimmed and inner newlines become spaces, so "New library
			// opens\n2024-03-01 09:00:00\n" becomes "New library opens 2024-03-01 09:00:00".
			collect(row(list, i), row);
			out.append(row.toString().trim().replace('\n', ' ')).append('\n');
		}
		return out.toString();
	}

	static View row(AdapterView<?> list, int position) {
		// getView with a null convertView builds a fresh view for any position, even one not on
		// screen; it has no parent, so tap checks only its own visibility.
		return ((ListAdapter) list.getAdapter()).getView(position, null, list);
	}

	@Test
	public void newsCentreOpensACatalogsArticles() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		click(main, R.id.zx_zhongxin);
		InformationListActivity centre = next(main, InformationListActivity.class);
		AdapterView<?> catalogs = (AdapterView<?>) centre.findViewById(R.id.listView);
		assertEquals("School news\n", rows(catalogs));

		// The first catalog is clicked through the list's item listener, using its rendered view.
		catalogs.performItemClick(row(catalogs, 0), 0, 0);
		ArticleList articles = next(centre, ArticleList.class);
		assertEquals("School news", ((TextView) articles.findViewById(R.id.top_title)).getText().toString());
		assertEquals("New library opens 2024-03-01 09:00:00\nSports day 2024-03-05 11:00:00\n",
				rows((AdapterView<?>) articles.findViewById(R.id.listView1)));
	}

	@Test
	public void articleShowsItsTitleTimeAndHtmlBody() throws Exception {
		// as the news centre opens the catalog news01
		Intent intent = new Intent().putExtra("title", "School news").putExtra("cid", "news01")
				.putExtra("istable", "0").putExtra("isreply", "0");
		ArticleList articles = open(ArticleList.class, intent);
		AdapterView<?> list = (AdapterView<?>) articles.findViewById(R.id.listView1);
		rows(list);
		// The second row, Sports day, is tapped on its own view.
		tap(row(list, 1));
		ArticleMessage article = next(articles, ArticleMessage.class);
		awaitText(article, "Sports day");
		assertTrue(texts(article).contains("2024-03-05 11:00:00\n"));
		// The body is read from the WebView shadow's last loadDataWithBaseURL call, which holds
		// the article's HTML as loaded.
		assertEquals("<p>Sports day is on 20 April.</p>",
				shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void campusChannelOpensAChannelsArticles() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		click(main, R.id.xy_tongdao);
		CampusChannelList channels = next(main, CampusChannelList.class);
		AdapterView<?> grid = (AdapterView<?>) channels.findViewById(R.id.listView1);
		assertEquals("Campus news\nNotices\nLectures\nClubs\n", rows(grid));

		// The second channel, Notices, is expected to open an article list titled with its name.
		tap(row(grid, 1));
		ArticleList articles = next(channels, ArticleList.class);
		assertEquals("Notices", ((TextView) articles.findViewById(R.id.top_title)).getText().toString());
		assertEquals("Exam week 2024-03-02 15:00:00\n", rows((AdapterView<?>) articles.findViewById(R.id.listView1)));
	}
}
