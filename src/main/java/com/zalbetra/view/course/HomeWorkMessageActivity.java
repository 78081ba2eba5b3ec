/*
 * Shows one homework item of a course. onCreate reads the course id, work id and title from the
 * launching Intent and sets up the WebView. It then calls getCourseStudyHomeWorkMessage, which
 * fetches the item through SendRequest; the callback fills the content, attachment and description
 * views. The parsed HomeWork is kept in a field that the download button reads later, so
 * downloading the attachment works only after that callback has run. The top-right button builds a
 * fresh PopupWindow on each tap, offering to submit the homework or to open peer review in other
 * activities.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dylan.common.webview.WebViewController;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.HomeWork;
import com.zalbetra.down.DownloadManager;
import com.zalbetra.down.DownloadService;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 作业详情
 *
 */
@ContentView(R.layout.activity_home_work_message)
public class HomeWorkMessageActivity extends Activity {

	@ViewInject(R.id.top_title)private TextView top_title;
	@ViewInject(R.id.right_type)private ImageView right_type;
	
	
	/**
	 * Both come from the Intent extras keyed "courseId" and "workId". They are sent with the
	 * request and passed on to the activities the popup opens.
	 */
	private String courseid,workId;
	@ViewInject(R.id.webView)private WebView webView;
	@ViewInject(R.id.loading)private LinearLayout loading;
	@ViewInject(R.id.fujian_lin)private LinearLayout fujian_lin;
	@ViewInject(R.id.zuoye_lin)private LinearLayout zuoye_lin;
	@ViewInject(R.id.file_time)private TextView file_time;
	@ViewInject(R.id.file_title)private TextView file_title;
	@ViewInject(R.id.xiazai_tv)private TextView xiazai_tv;
	private WebViewController webViewController;
	@ViewInject(R.id.message1)private TextView message1;
	@ViewInject(R.id.message2)private TextView message2;
	
	/**
	 * Null until the request callback parses a response with a non-empty "list"; the download
	 * button reads it.
	 */
	private HomeWork homeWork;
	/**
	 * Shared instance obtained from DownloadService in onCreate; cacheVideo uses it to queue the
	 * attachment.
	 */
	private DownloadManager downloadManager=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any annotated view field is touched, since injection fills those fields
		// and binds the OnClick handler.
		ViewUtils.inject(this);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, kept for the popup, which takes a third of it.
		width=dm.widthPixels;
		
		right_type.setVisibility(View.VISIBLE);
		downloadManager=DownloadService.getDownloadManager(getApplicationContext());
		courseid=getIntent().getStringExtra("courseId");
		workId=getIntent().getStringExtra("workId");
		top_title.setText(getIntent().getStringExtra("title"));
		

		webView.getSettings().setJavaScriptEnabled(true);// 设置可以使用js脚本
		
		/*
		 * 关闭缩放
		 */
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		/*
		 * 设置网页编码格式
		 */
		webView.getSettings().setDefaultTextEncodingName("gbk");

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Returning true for every URL stops taps on links inside the homework HTML from
		// navigating the WebView away.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		
		// Any exception thrown while starting the request is only printed.
		try {
			getCourseStudyHomeWorkMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	

	@OnClick({R.id.top_back,R.id.right_type,R.id.xiazai_tv})
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.right_type:
			getPopupWindow();
			this.startPopupWindow();
			// The new popup is anchored just below the tapped button.
			distancePopup.showAsDropDown(v);
			break;
		case R.id.xiazai_tv:
			// homeWork is set only once the request callback has parsed a response. An empty file
			// path means there is nothing to download.
			if(!TextUtils.isEmpty(homeWork.getFilepath())){
				// The full URL is the course base joined with the relative file path. The whole
				// HomeWork, serialized to JSON, is passed as the download's shortName argument.
				cacheVideo(Web.course_base+homeWork.getFilepath(), JSONObject.toJSONString(homeWork), homeWork.getFileName());
			}
			break;
		default:
			break;
		}
	}
	
	

	public void getCourseStudyHomeWorkMessage() throws Exception {
		// The user id comes from the signed-in user held by Util. Results arrive through the
		// MyIAsynTask callbacks below.
		SendRequest.getCourseStudyHomeWorkMessage(this, courseid,workId,Util.getUser().getUserId(),new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> data) {
				if(data!=null){
					if(!TextUtils.isEmpty(data.get("list"))){
						// The response is parsed twice: the "list" string becomes a HomeWork whose
						// item field holds another JSON string, and that inner object is the one
						// kept.
						HomeWork hw=JSONObject.parseObject(data.get("list"),HomeWork.class);
						homeWork=JSONObject.parseObject(hw.getItem(),HomeWork.class);
						// The image URL is not in the response, so it is copied from the launching
						// Intent's "image" extra.
						homeWork.setImageUrl(getIntent().getStringExtra("image"));
						if(TextUtils.isEmpty(homeWork.getWorkContent())){
							zuoye_lin.setVisibility(View.GONE);
						}else{
							zuoye_lin.setVisibility(View.VISIBLE);
							// The HTML string is loaded with an empty base URL, and UTF-8 is
							// passed as its encoding.
							webView.loadDataWithBaseURL("", homeWork.getWorkContent(), "text/html", "UTF-8", "");
						}
						if(TextUtils.isEmpty(homeWork.getFilepath())){
							fujian_lin.setVisibility(View.GONE);
						}else{
							fujian_lin.setVisibility(View.VISIBLE);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// createTime is parsed as epoch milliseconds and formatted as
							// yyyy-MM-dd HH:mm:ss in the device's time zone. A non-numeric value
							// throws NumberFormatException.
							file_time.setText("\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48fa"+sdf.format(new Date(Long.parseLong(homeWork.getCreateTime()))));
							file_title.setText("\ufffd\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+homeWork.getFileName());
							xiazai_tv.setText("\ufffd\ufffd\ufffd\ufffd("+homeWork.getFilesize()+")");
						}
						message1.setText(homeWork.getDescription());
					}else {
						
						Util.Toast(HomeWorkMessageActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd");
					}
				}else {
					Util.Toast(HomeWorkMessageActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void error(Throwable error) {

			}

			@Override
			public void onFinish() {
				// Hides the loading panel once the request finishes.
				loading.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * 将附件加入下载队列，保存到SD卡
	 */
	public void cacheVideo(String downloadUrl, String shortName,String fileName) {
		// Without mounted external storage, nothing is queued and only a long toast is shown.
		if (Environment.getExternalStorageState().equals (Environment.MEDIA_MOUNTED )) {
			try {
				String fileSaveDir =Environment. getExternalStorageDirectory ().toString();
				// Only the last path segment is kept, so "docs/a.pdf" becomes "a.pdf". A null name
				// stays null and ends up as the text "null" in the path.
				String baseName = fileName == null ? null : new File(fileName).getName();
				// The target name starts with the current time in milliseconds and a comma, e.g.
				// ".../file/1700000000000,a.pdf". Repeated downloads of the same name therefore
				// get distinct paths.
				fileSaveDir = "/sdcard/com.zalbetra.view/file/"+System.currentTimeMillis()+","+baseName;

			
				Log.v("downloadurl",downloadUrl);
				downloadManager.addNewDownload(downloadUrl,
						"", fileSaveDir, true, // 断点续传  
						true,
						shortName, null);

				Toast.makeText(this, "\ufffd\ufffd\u04fb\ufffd\ufffd\ufffd\u0279\ufffd", Toast. LENGTH_SHORT ).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "\ufffd\ufffd\u0221SD\ufffd\ufffd\u02a7\ufffd\ufffd" , Toast. LENGTH_LONG ).show();
		}

	}
	
	/**
	 * Screen width in pixels, set in onCreate.
	 */
	private int width;
	/**
	 * Replaced each time the top-right button is tapped. It is also dismissed by the popup's own
	 * option handlers.
	 */
	private PopupWindow distancePopup=null;
	 /**
	    *如果PopupWindow正在显示则关闭
	    */
	    private void getPopupWindow() {
	        if(null != distancePopup&&distancePopup.isShowing()) {
	            distancePopup.dismiss();
	        }
	    }
	    
	    /**
	     * Width is a third of the screen, so 1080 px gives 360 px. The background drawable
	     * together with outside-touchable lets a tap outside close the popup.
	     */
	    private void initpoputwindow(View layout) {
	    	distancePopup= new PopupWindow(layout, width/3, LinearLayout.LayoutParams.WRAP_CONTENT, true);
	    	distancePopup.setOutsideTouchable(true);
	    	distancePopup.setFocusable(true);
	    	distancePopup.setBackgroundDrawable(new BitmapDrawable ());
	    	distancePopup.setAnimationStyle(R.style.popupanimation);
		}
	    
	/**
	 * The option listeners refer to distancePopup, which initpoputwindow assigns at the end, so
	 * the popup exists by the time either option is tapped.
	 */
	private void startPopupWindow() {
		View pview=getLayoutInflater().inflate(R.layout.popup_select_home_work,null, false);
		pview.findViewById(R.id.send_zuoye).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HomeWorkMessageActivity.this, UploadWorkActivity.class);
				intent.putExtra("workId", workId);
				intent.putExtra("courseId", courseid);
				// The title shown on this screen is passed on, trimmed.
				intent.putExtra("title", top_title.getText().toString().trim());
				startActivity(intent);
				distancePopup.dismiss();
			}
		});
		pview.findViewById(R.id.huping_zuoye).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HomeWorkMessageActivity.this, ReviewHomeworkActivity.class);
				intent.putExtra("workId", workId);
				startActivity(intent);
				distancePopup.dismiss();
			}
		});
		this.initpoputwindow(pview);
	}
}
