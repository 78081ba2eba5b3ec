/*
 * Shows the campus channel catalog in a grid. Each onResume requests the catalog and parses the
 * reply's "list" field as a JSON array of Column. The array is bound through a
 * ChannelCatalogAdapter created with the extra argument 1. The loading panel is shown before the
 * request and hidden in onFinish, and the back button closes the screen.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.adapter.ChannelCatalogAdapter;
import com.zalbetra.bean.Column;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Title: 校园频道列表
 */
public class CampusChannelList extends Activity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	/**
	 * Despite its name, this field is typed as a GridView and bound to the listView1 id.
	 */
	@ViewInject(R.id.listView1)
	private GridView listView;
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	private List<Column> columns = new ArrayList<Column>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_channel_list);
		ViewUtils.inject(this);
		// The title is a fixed string here, not taken from the intent.
		top_title.setText("\u0423\u0530\u0368\ufffd\ufffd");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loading.setVisibility(View.VISIBLE);
		// Running from onResume refetches the catalog each time the screen returns to the
		// foreground.
		getChannelCatalog();
	}

	/**
	 * 获取频道目录
	 */
	public void getChannelCatalog() {
		Util.asynTask(this, Web.getChannelCatalog, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (!Util.isNull(map)) {
					// When the list field is empty, the grid keeps whatever adapter it had before.
					if (!Util.isNull(map.get("list"))) {
						columns = JSONArray.parseArray(map.get("list"),
								Column.class);
						listView.setAdapter(new ChannelCatalogAdapter(
								CampusChannelList.this, columns, 1));
					}
				} else {
					Util.Toast(CampusChannelList.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void error(Throwable msg) {
			}

			@Override
			public void onFinish() {
				loading.setVisibility(View.GONE);
			}
		});
	}

	@OnClick(R.id.top_back)
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

	

}
