/*
 * Requests the news catalogs once on create, shows their names in a list and opens ArticleList for
 * a tapped catalog with its name, id and two flags. The informations field is both the source of
 * the shown names and the lookup for taps, so rows and catalogs share positions. The spinner shown
 * on create is hidden again in the request's onFinish.
 */
package com.zalbetra.view.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.zalbetra.adapter.DropDownAdapter;
import com.zalbetra.bean.Information;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.ArticleList;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The news centre: the news catalogs; a catalog opens its article list.
 */
@ContentView(R.layout.activity_information_list)
public class InformationListActivity extends Activity {
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	/**
	 * Replaced as a whole by the parsed response; its order must match the adapter's name list,
	 * because taps index it by row position.
	 */
	private List<Information> informations = new ArrayList<Information>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		loading.setVisibility(View.VISIBLE);
		getInformationCatalogList();
	}

	private void getInformationCatalogList() {
		SendRequest.getInformationCatalogList(this, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				// A null map is reported as a network error; a map without "list" carries the
				// server's reason in "msg", which is shown as a toast.
				if (Util.isNull(map)) {
					Util.errorNet(InformationListActivity.this);
					return;
				}
				if (Util.isNull(map.get("list"))) {
					Util.Toast(InformationListActivity.this, map.get("msg"));
					return;
				}
				informations = JSONArray.parseArray(map.get("list"), Information.class);
				List<String> names = new ArrayList<String>();
				for (Information information : informations) {
					names.add(information.getName());
				}
				listView.setAdapter(new DropDownAdapter(InformationListActivity.this, names));
			}

			@Override
			public void error(Throwable e) {
			}

			@Override
			public void onFinish() {
				loading.setVisibility(View.GONE);
			}
		});
	}

	@OnItemClick(R.id.listView)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header rows, so the tapped position indexes informations directly.
		Information information = informations.get(position);
		Intent intent = new Intent(this, ArticleList.class);
		intent.putExtra("title", information.getName());
		intent.putExtra("cid", information.getId());
		intent.putExtra("istable", information.getIstable());
		intent.putExtra("isreply", information.getIsreply());
		startActivity(intent);
	}

	@OnClick(R.id.top_back)
	public void onclick(View v) {
		finish();
	}
}
