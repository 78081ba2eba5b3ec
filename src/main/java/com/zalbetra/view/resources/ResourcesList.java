/*
 * Shows a paged, filterable grid of resources for the store passed in the launch intent. On each
 * resume it fetches resource types, then media types, then related stores, with each request
 * started from the previous one's onFinish callback; after that it loads page 1. A drop-down popup
 * lets the user filter by one type, one medium or one store. Any filter pick, pull-down or resume
 * clears the shared page counter, list and adapter before searching again. Tapping a grid cell
 * fetches that resource's details into a dialog, which offers a text description, a preview by
 * file type, or a download to external storage.
 */
package com.zalbetra.view.resources;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.RescoureBean;
import com.zalbetra.bean.ResourceMediaType;
import com.zalbetra.bean.ResourceStore;
import com.zalbetra.bean.ResourceType;
import com.zalbetra.down.DownloadManager;
import com.zalbetra.down.DownloadService;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.resources.adapter.ResourcesAdapter;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;
import com.ixnevex.cloud.baiduplayer.obj.MediaItemInfo;
import com.ixnevex.cloud.baiduplayer.obj.MediaObj;
import com.ixnevex.cloud.baiduplayer.view.VideoNewsDetailActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资源列表
 */
@ContentView(R.layout.resources_list)
public class ResourcesList extends Activity {

	/**
	 * Built again on every tap of the category button. Both the closing code and the picks in the
	 * right-hand list use whichever popup is current.
	 */
	private PopupWindow distancePopup = null;// 弹出框

	@ViewInject(R.id.right_type)
	private ImageView right_type;// 资源分类

	@ViewInject(R.id.top_title)
	private TextView top_title;// 标题

	/**
	 * Holds the three left-hand popup labels. The item click handler in startPopupWindow switches
	 * on these same string literals, so a label changed here must also be changed there, or that
	 * choice will no longer match.
	 */
	private List<String> types = new ArrayList<String>();// 弹出框列表

	private int pageSize = 10;

	/**
	 * Number of the last page requested, not of the next one. getResourceSearchList pre-increments
	 * it, so 0 means the next request asks for page 1.
	 */
	private int pageNow = 0;

	private List<ResourceType> resourceTypes = new ArrayList<ResourceType>();// 资源分类列表

	private List<ResourceMediaType> resourceMediaTypes = new ArrayList<ResourceMediaType>();// 资源介质列表

	/**
	 * Mirrors every bean appended to the grid, in order, so a grid position in onItemClick maps to
	 * the right resource id. It must be cleared each time the adapter is replaced.
	 */
	private List<RescoureBean> resourcesLists = new ArrayList<RescoureBean>();// 资源

	private List<ResourceStore> resourceStores = new ArrayList<ResourceStore>();// 关联商店

	/**
	 * An empty string means this filter is not applied. Each filter pick sets one of the two ids
	 * and clears the other.
	 */
	private String mediaTypeId = "";// 介质id

	private String resourceTypeId = "";// 文件类型id

	/**
	 * Starts as the launch "storeId" extra. Only a store pick (state 3) changes it, and picking a
	 * type or medium, or a resume, restores the launch value.
	 */
	private String subjectId = "";// 关联商店id

	/**
	 * Passed to every new ResourcesAdapter, so it is read once here rather than each time the grid
	 * is rebuilt.
	 */
	private int width;// 分辨率宽度

	@ViewInject(R.id.loading)
	private LinearLayout loading;

	@ViewInject(R.id.gridView)
	private PullToRefreshGridView gridView;// 显示的grid

	private ResourcesAdapter resourcesAdapter;// 填充的adapter

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injects the annotated views and click handlers. The field accesses below depend on it
		// having run.
		ViewUtils.inject(this);
		// Assigned here even though the field is declared near the bottom; cacheVideo uses it.
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		top_title.setText(getIntent().getStringExtra("title"));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;// 分辨率宽度
		right_type.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		// These three labels become the popup's left-hand list and, in this order, choose state 1
		// (types), 2 (media) or 3 (stores) in startPopupWindow.
		types.add("\ufffd\ufffd\u0467\ufffd\ufffd\ufffd\ufffd");
		types.add("\u00fd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		types.add("\u0467\ufffd\u01b7\ufffd\ufffd\ufffd");
		subjectId = getIntent().getStringExtra("storeId");
		if (resourcesAdapter == null) {
			resourcesAdapter = new ResourcesAdapter(ResourcesList.this, width);
		}
		gridView.setAdapter(resourcesAdapter);
		// Pull-down starts over at page 1 with the current filters. Pull-up appends the next page;
		// if pageNow is 2, the next request asks for page 3.
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNow = 0;
				resourcesLists.clear();
				// A fresh adapter is needed because the shared list was just cleared and new pages
				// are appended to whatever the adapter holds.
				resourcesAdapter = new ResourcesAdapter(ResourcesList.this, width);
				gridView.setAdapter(resourcesAdapter);
				getResourceSearchList(resourceTypeId, mediaTypeId, subjectId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getResourceSearchList(resourceTypeId, mediaTypeId, subjectId);
			}
		});
	}

	/**
	 * 按钮的点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.top_back, R.id.right_type })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.top_back:// 返回
			ResourcesList.this.finish();
			break;
		case R.id.right_type:// 资源分类
			// Closes any popup that is still showing before a new one is inflated and shown under
			// the button.
			getPopupWindow();
			startPopupWindow();
			distancePopup.showAsDropDown(view);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the request chain type → medium → store → search. Every resume therefore also
		// resets the grid to page 1.
		getResourceType();// 获取资源类型
	}

	/**
	 * 
	 * 获取资源类型
	 */
	public void getResourceType() {
		Util.asynTask(ResourcesList.this, Web.resource_type_list, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					if (!Util.isNull(map.get("list"))) {
						// Replaces the whole list, and the popup's type column reads it. If this
						// branch does not run, the previous list stays in place.
						resourceTypes = JSONArray.parseArray(map.get("list"), ResourceType.class);
					} else {
						try {
							Util.Toast(ResourcesList.this, map.get("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Util.Toast(ResourcesList.this,
							"\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void error(Throwable error) {
			}

			@Override
			public void onFinish() {
				// Chained here rather than started in parallel, so the three lookups finish in a
				// fixed order before the search.
				getResourceMediaType();// 获取资源介质
			}
		});
	}

	/**
	 * 获取资源介质
	 */
	public void getResourceMediaType() {
		Util.asynTask(ResourcesList.this, Web.resource_media_type_list, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					if (!Util.isNull(map.get("list"))) {
						resourceMediaTypes = JSONArray.parseArray(map.get("list"), ResourceMediaType.class);
					} else {
						try {
							Util.Toast(ResourcesList.this, map.get("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Util.Toast(ResourcesList.this,
							"\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void error(Throwable error) {
			}

			@Override
			public void onFinish() {
				getResourceCategory();// 获取关联商店
			}
		});
	}

	/**
	 * 获取关联商店
	 */
	public void getResourceCategory() {
		RequestParams params = new RequestParams();
		// The store lookup is keyed by the launch "storeId" extra, not by subjectId, so a store
		// picked earlier does not change it.
		params.put("id", getIntent().getStringExtra("storeId"));
		Util.asynTask(ResourcesList.this, Web.resource_category_list, params, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					if (!Util.isNull(map.get("list"))) {
						resourceStores = JSONArray.parseArray(map.get("list"), ResourceStore.class);
					} else {
						try {
							Util.Toast(ResourcesList.this, map.get("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Util.Toast(ResourcesList.this,
							"\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void error(Throwable error) {
			}

			@Override
			public void onFinish() {
				// Every resume starts again at page 1 of the launch store, as a type pick does.
				resourcesLists.clear();
				subjectId = getIntent().getStringExtra("storeId");
				pageNow = 0;
				resourcesAdapter = new ResourcesAdapter(ResourcesList.this, width);
				gridView.setAdapter(resourcesAdapter);
				// 默认文件类型为第一个，类型列表为空时不按类型筛选
				resourceTypeId = resourceTypes.isEmpty() ? "" : resourceTypes.get(0).getId();
				mediaTypeId = "";
				getResourceSearchList(resourceTypeId, "", subjectId);// 获取资源列表
			}
		});
	}

	/**
	 * 获取资源列表
	 * 
	 * @param resourceTypeId 文件类型
	 * @param mediaTypeId 介质
	 * @param subjectId 关联商店
	 */
	public void getResourceSearchList(String resourceTypeId, String mediaTypeId, String subjectId) {
		RequestParams params = new RequestParams();
		// Pre-increment: with pageNow 0 this sends pageNo=1 and leaves pageNow at 1, ready for the
		// pull-up path.
		params.put("pageNo", ++pageNow);
		params.put("limit", pageSize);
		params.put("sortType", "asc");
		params.put("subjectId", subjectId);
		params.put("resourceTypeId", resourceTypeId);
		params.put("mediaTypeId", mediaTypeId);
		Util.asynTask(ResourcesList.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd\ufffd", Web.resource_search_list, params, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					if (!Util.isNull(map.get("list"))) {
						// Each page is added both to the adapter and to resourcesLists, keeping
						// grid positions and the id lookup in step.
						List<RescoureBean> list = JSONArray.parseArray(map.get("list"), RescoureBean.class);
						resourcesAdapter.setList(list);
						resourcesLists.addAll(list);
					} else {
						try {
							Util.Toast(ResourcesList.this, map.get("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Util.Toast(ResourcesList.this,
							"\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void error(Throwable error) {
			}

			@Override
			public void onFinish() {
				// Ends the pull-to-refresh animation and hides the first-load spinner.
				gridView.onRefreshComplete();// 刷新完成
				loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 关闭弹出框
	 */
	private void getPopupWindow() {
		if (distancePopup != null && distancePopup.isShowing()) {
			distancePopup.dismiss();
		}
	}

	/**
	 * 初始化弹出框
	 */
	private void initpoputwindow(View v) {
		// The final true makes the popup focusable so it receives touches.
		distancePopup = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		// A non-null background, together with outside touch, lets a tap outside the popup close
		// it.
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
		distancePopup.setAnimationStyle(R.style.popupanimation);
	}

	/**
	 * 开启弹出框
	 */
	private void startPopupWindow() {
		View pview = getLayoutInflater().inflate(R.layout.popup_rescourse, null, false);
		ListView listview3 = (ListView) pview.findViewById(R.id.listView3);
		final ListView listview2 = (ListView) pview.findViewById(R.id.listView2);
		listview3.setAdapter(new TypeAdapter());
		String[] strings = new String[resourceTypes.size()];
		for (int i = 0; i < resourceTypes.size(); i++) {
			strings[i] = resourceTypes.get(i).getTitle();
		}
		// The right-hand column starts with resource type titles in state 1, matching the first
		// left-hand entry. The titles keep the order of resourceTypes, so a row position is also
		// an index into that list.
		listview2.setAdapter(new RescourseTypeAdapter(strings, 1));
		listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Matches the label literals added in onCreate and swaps the right-hand list
				// between types (1), media (2) and stores (3). Each array keeps its source list's
				// order, so RescourseTypeAdapter can index back into it.
				switch (types.get(position)) {
				case "\ufffd\ufffd\u0467\ufffd\ufffd\ufffd\ufffd":
					String[] strings = new String[resourceTypes.size()];
					for (int i = 0; i < resourceTypes.size(); i++) {
						strings[i] = resourceTypes.get(i).getTitle();
					}
					listview2.setAdapter(new RescourseTypeAdapter(strings, 1));
					break;
				case "\u00fd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd":
					String[] mediaTypes = new String[resourceMediaTypes.size()];
					for (int i = 0; i < resourceMediaTypes.size(); i++) {
						mediaTypes[i] = resourceMediaTypes.get(i).getTitle();
					}
					listview2.setAdapter(new RescourseTypeAdapter(mediaTypes, 2));
					break;
				case "\u0467\ufffd\u01b7\ufffd\ufffd\ufffd":
					String[] storestrings = new String[resourceStores.size()];
					for (int i = 0; i < resourceStores.size(); i++) {
						storestrings[i] = resourceStores.get(i).getName();
					}
					listview2.setAdapter(new RescourseTypeAdapter(storestrings, 3));
					break;
				}
			}
		});
		initpoputwindow(pview);
	}

	/**
	 * @param id获取资源消息
	 */
	public void getResourceMessage(String id) {
		SendRequest.getResourceMessage(ResourcesList.this, id, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					try {
						// The detail object comes in the "list" entry. If parsing or showDialog
						// throws, the exception is caught and no dialog appears.
						JSONObject object = JSONObject.parseObject(map.get("list"));
						showDialog(object);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void error(Throwable error) {
			}
		});
	}

	/**
	 * Shared by showDialog and showMessage. It always refers to the dialog opened most recently.
	 */
	private Dialog dialog;

	/**
	 * @param object显示对话框
	 */
	public void showDialog(final JSONObject object) {
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ResourcesList.this).inflate(R.layout.dialog_resource, null);
		dialog = new Dialog(ResourcesList.this, R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;// 获取分辨率宽度
		// The dialog is shown before its window attributes are set. Width is four fifths of the
		// screen, so 1080 px gives 864.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogLayout);// 设置dialog布局文件
		dialogLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();// 关闭

			}
		});
		dialogLayout.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// Replaces the detail dialog with a full-screen text view of the "description"
					// field.
					showMessage(object.getString("description"), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialogLayout.findViewById(R.id.yulan).setOnClickListener(new View.OnClickListener() {// 预览

			@Override
			public void onClick(View v) {
				// Chooses the preview by the "fileType" value. mp4 opens the video activity; pdf,
				// ppt and doc are shown as HTML. Any other value does nothing.
				switch (object.getString("fileType")) {
				case "mp4":// 视频
					Intent intent = new Intent();
					MediaObj mediaObj = new MediaObj();
					mediaObj.setTitle(object.getString("level"));
					// The player receives a single item whose URL is the image base URL joined
					// with "filePath". The object is passed as a JSON string in the "information"
					// extra.
					MediaItemInfo mediaItemInfo = new MediaItemInfo("\ufffd\ufffd\ufffd\ufffd", Web.IMG_URL + object.getString("filePath"));
					List<MediaItemInfo> mediaItemInfos = new ArrayList<MediaItemInfo>();
					mediaItemInfos.add(mediaItemInfo);
					mediaObj.setMediaItemInfos(mediaItemInfos);
					intent.putExtra("information", JSONObject.toJSONString(mediaObj));
					intent.setClass(ResourcesList.this, VideoNewsDetailActivity.class);
					startActivity(intent);
					break;
				case "pdf":// pdf
					dialog.dismiss();
					// Util.getHtmlMessage builds HTML from the file's full URL, and showMessage
					// state 2 renders that HTML in a WebView.
					String pdf = Util.getHtmlMessage(Web.IMG_URL + object.getString("filePath"), ResourcesList.this);
					showMessage(pdf, 2);
					break;
				case "ppt":// ppt
					dialog.dismiss();
					String ppt = Util.getHtmlMessage(Web.IMG_URL + object.getString("filePath"), ResourcesList.this);
					showMessage(ppt, 2);
					break;
				case "doc":// doc
					dialog.dismiss();
					String doc = Util.getHtmlMessage(Web.IMG_URL + object.getString("filePath"), ResourcesList.this);
					showMessage(doc, 2);
					break;
				}
			}
		});
		dialogLayout.findViewById(R.id.xiazai).setOnClickListener(new View.OnClickListener() {// 下载

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The download URL is the base URL plus filePath. The whole detail object goes
				// along as the download's message text, and the raw filePath is used as the file
				// name suffix.
				cacheVideo(Web.IMG_URL + object.getString("filePath"), object.toJSONString(), object.getString("filePath"));
			}
		});

	}

	@OnItemClick(R.id.gridView)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v("-----------", resourcesLists.size() + "");
		// The position indexes resourcesLists, which holds the same beans in the same order as the
		// grid.
		getResourceMessage(resourcesLists.get(position).getId()); // 获取消息
	}

	/**
	 * Saves under <external>/com.zalbetra.view/file/ as "<millis>,<title>". For example, title
	 * "a.pdf" becomes ".../file/12345,a.pdf".
	 */
	public void cacheVideo(String url, String message, String title) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(ResourcesList.this, "\ufffd\ufffd\u0221SD\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			String filePath = Environment.getExternalStorageDirectory().toString();
			String folder = filePath + "/com.zalbetra.view/" + "file/";
			String target = folder + System.currentTimeMillis() + "," + title;
			// Resolves ".." and similar segments. A title like "x/../../y" lands outside the
			// folder, so the method returns without a download or a toast.
			if (!isInsideFolder(new File(folder), new File(target))) {
				return;
			}
			// The download manager takes the URL, the target path and the message. The meaning of
			// the empty string, the two true flags and the null argument is set by
			// DownloadManager.
			downloadManager.addNewDownload(url, "", target, true, true, message, null);
			Toast.makeText(ResourcesList.this, "\ufffd\ufffd\u04fb\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isInsideFolder(File base, File target) throws IOException {
		// Adding the separator stops a sibling such as "/s/file2/x" from matching base "/s/file"
		// by prefix alone.
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	private DownloadManager downloadManager = null;

	/**
	 * Lists the three labels in types on the left of the popup. It reuses recycled rows through a
	 * tagged holder.
	 */
	class TypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		TypeAdapter() {
			inflater = LayoutInflater.from(ResourcesList.this);
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.resources_fenlei_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.message.setText(types.get(position));
			return convertView;
		}

		class Holder {
			@ViewInject(R.id.message)
			private TextView message;
		}
	}

	/**
	 * The right-hand popup list. state says which source list the strings came from: 1 types, 2
	 * media, 3 stores.
	 */
	class RescourseTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] strings;
		private int state;

		RescourseTypeAdapter(String[] strings, int state) {
			this.state = state;
			this.strings = strings;
			inflater = LayoutInflater.from(ResourcesList.this);
		}

		@Override
		public int getCount() {
			return strings.length;
		}

		@Override
		public Object getItem(int position) {
			return strings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.resources_fenlei_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.message.setText(strings[position]);
			// The listener is set on every bind, so a recycled row always acts on its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (state) {
					case 1:
						// A type pick clears the medium, restores the launch store and searches
						// page 1 again.
						resourcesLists.clear();
						subjectId = getIntent().getStringExtra("storeId");
						resourceTypeId = resourceTypes.get(position).getId();
						pageNow = 0;
						mediaTypeId = "";
						resourcesAdapter = new ResourcesAdapter(ResourcesList.this, width);
						gridView.setAdapter(resourcesAdapter);
						getResourceSearchList(resourceTypeId, mediaTypeId, subjectId);// 获取资源列表
						break;
					case 2:
						resourcesLists.clear();
						subjectId = getIntent().getStringExtra("storeId");
						// A medium pick clears the type filter and also restores the launch store.
						mediaTypeId = resourceMediaTypes.get(position).getId();
						pageNow = 0;
						resourceTypeId = "";
						resourcesAdapter = new ResourcesAdapter(ResourcesList.this, width);
						gridView.setAdapter(resourcesAdapter);
						getResourceSearchList(resourceTypeId, mediaTypeId, subjectId);// 获取资源列表
						break;
					case 3:
						resourcesLists.clear();
						// Only a store pick changes subjectId. Both type and medium filters are
						// cleared.
						subjectId = resourceStores.get(position).getId();
						pageNow = 0;
						mediaTypeId = "";
						resourceTypeId = "";
						resourcesAdapter = new ResourcesAdapter(ResourcesList.this, width);
						gridView.setAdapter(resourcesAdapter);
						getResourceSearchList(resourceTypeId, mediaTypeId, subjectId);// 获取资源列表
						break;
					}
					// Closes the popup in every state after the new search has started.
					distancePopup.dismiss();
				}
			});
			return convertView;
		}

		class Holder {
			@ViewInject(R.id.message)
			private TextView message;
		}
	}

	/**
	 * Opens a full-screen dialog. State 1 shows plain text that closes when tapped; state 2 hides
	 * the text and renders the string as HTML in the WebView.
	 */
	private void showMessage(String message, int state) {
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ResourcesList.this).inflate(R.layout.dialog_resource_message,
				null);
		dialog = new Dialog(ResourcesList.this, R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;// 获取分辨率宽度
		int height = dm.heightPixels;
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		params.width = width;
		params.height = height;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogLayout);// 设置dialog布局文件
		TextView tv_message = (TextView) dialogLayout.findViewById(R.id.message);
		WebView webView = (WebView) dialogLayout.findViewById(R.id.webView);
		switch (state) {
		case 1:
			tv_message.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			tv_message.setText(message);
			tv_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case 2:
			tv_message.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// Loads the string directly as UTF-8 HTML with an empty base URL and history URL.
			webView.loadDataWithBaseURL("", message, "text/html", "UTF-8", "");
			break;
		}
	}
}
