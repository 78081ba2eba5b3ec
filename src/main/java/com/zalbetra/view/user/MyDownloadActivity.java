/*
 * FragmentActivity that hosts a single DownloadListActivity fragment in the content_fragment
 * container. On first creation it adds and shows the fragment in one transaction. When
 * savedInstanceState is present it returns early, because the fragment manager has already
 * restored the fragment and adding another would stack a duplicate.
 */
package com.zalbetra.view.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.down.DownloadListActivity;
import com.zalbetra.view.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的下载列表
 *
 */
@ContentView(R.layout.activity_my_download)
public class MyDownloadActivity extends FragmentActivity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	/** fragment transition **/
	private FragmentTransaction ftd;
	/**
	 * 下载列表界面
	 */
	private DownloadListActivity downloadListActivity;

	/**
	 * Fragments keyed by position; only key 0 is ever filled, with the download list fragment.
	 */
	private Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText("");
		// on a recreate the fragment manager has already restored the list
		if (savedInstanceState != null)
			return;
		// fragment初始化
		ftd = getSupportFragmentManager().beginTransaction();
		downloadListActivity = new DownloadListActivity();
		ftd.add(R.id.content_fragment, downloadListActivity);
		// The fragment is stored under 0 so the following show call can look it up.
		map.put(0, downloadListActivity);
		ftd.show(map.get(0));
		ftd.commit();
	}
}
