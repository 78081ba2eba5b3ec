/*
 * Shows the resource stores as a grid and opens a store's resource list when one is tapped.
 * onCreate injects the views, records the screen width and starts an asynchronous request; its
 * updateUI callback parses the "list" field into resourceStores and binds an adapter built from
 * that same list and the width. onFinish then hides the loading view. Because the item click
 * handler indexes resourceStores by grid position, the field must stay the list the adapter was
 * given.
 */
package com.zalbetra.view.resources;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.zalbetra.bean.ResourceStore;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.resources.adapter.ResourcesStoreAdapter;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资源库列表
 *
 */
@ContentView(R.layout.resources_store_list)
public class ResourcesStoreList extends Activity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	/** gridView **/
	@ViewInject(R.id.gridView)
	private GridView gridView;
	/**
	 * 资源管理对象
	 */
	private List<ResourceStore> resourceStores = new ArrayList<ResourceStore>();
	/** 加载 **/
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	/**
	 * Pixel width of the default display, captured in onCreate before the request starts and
	 * passed to the adapter to size the grid cells.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before any annotated view field is touched; otherwise top_title and
		// the others are still null.
		ViewUtils.inject(this);
		top_title.setText("");
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		getresourceStores();
	}

	/**
	 * 获取资源库列表
	 */
	public void getresourceStores() {
		Util.asynTask(this, Web.resource_store_list, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					// A missing or empty list means the server sent no stores, so its "msg" text
					// is shown instead and the grid stays without an adapter.
					if (!Util.isNull(map.get("list"))) {
						// Replacing the field and then building the adapter from it keeps the
						// position-to-store mapping used by onItemClick in step with what the grid
						// shows.
						resourceStores = JSONArray.parseArray(map.get("list"),ResourceStore.class);
						gridView.setAdapter(new ResourcesStoreAdapter(
								ResourcesStoreList.this, width, resourceStores));
					} else {
						try {
							Util.Toast(ResourcesStoreList.this, map.get("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Util.Toast(ResourcesStoreList.this, "");
				}
			}

			@Override
			public void onFinish() {
				// Runs when the task completes, so the loading view disappears whatever updateUI
				// did.
				loading.setVisibility(View.GONE);
			}

			@Override
			public void error(Throwable throwable) {
			}

		});
	}

	@OnItemClick(R.id.gridView)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ResourcesList.class);
		// Position indexes straight into resourceStores, for example tapping the third cell passes
		// the id and name of element 2.
		intent.putExtra("storeId", resourceStores.get(position).getId());
		intent.putExtra("title", resourceStores.get(position).getName());
		startActivity(intent);
	}

	
	
	/** event **/
	@OnClick({R.id.top_back})
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

}
