/*
 * Lets the user write a topic title and body, attach up to nine images and one video, and submit
 * the topic. Chosen media paths arrive through two broadcast receivers, which fill the video and
 * image lists that the grid adapter displays; the adapter's delete callback trims the same lists.
 * On submit, a topic with no media is posted straight to the server by addNewThrem. Otherwise a
 * record is saved to the local database and an upload service is started. The receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetra.ui.MyGridView;
import com.lib.mediachooser.MediaChooser;
import com.lib.mediachooser.activity.BucketHomeFragmentActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.adapter.BrokeCaptureAdapter;
import com.zalbetra.bean.UploadInfoVideo;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.BrokeCameraTakeActivity;
import com.zalbetra.view.R;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布新话题
 */
@ContentView(R.layout.add_new_theme)
public class AddNewTheme extends Activity
{
    @ViewInject(R.id.title)
    private EditText title;
    @ViewInject(R.id.message)
    private EditText message;
    @ViewInject(R.id.topic_lin)
    private LinearLayout topic_lin;
    

    private BrokeCaptureAdapter mAdapter;
    /**
     * Both lists are created in initMediaChooser and shared by reference with BrokeCaptureAdapter
     * and the receivers, so every change to them shows in the grid after notifyDataSetChanged.
     */
    private ArrayList<String> mImageFileList, mVideoFileList;
    private List<UploadInfoVideo> uploadInfos = new ArrayList<UploadInfoVideo>();
    /**
     * The caps are also pushed to MediaChooser as the number of picks still allowed, and are
     * recomputed after each add or delete.
     */
    private static final int MAX_IMAGE_NUM = 9;
    private static final int MAX_VIDEO_NUM = 1;

    @ViewInject(R.id.mBrokeCaptureGridView)
    private MyGridView mBrokeCaptureGridView;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.right_text)
    private TextView right_text;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Injection fills the annotated view fields, so it has to run before any of them is
        // touched below.
        ViewUtils.inject(this);
        // initMediaChooser creates the two lists that initGridView passes to the adapter, so it
        // must run first.
        initMediaChooser();
        initGridView();
        // The course id extra decides the header text and whether the topic section is shown.
        if (getIntent().getStringExtra("id").equals("aaf98f894cc66b36014cdcc841ad0ed80")){
        	top_title.setText("\ufffd\ufffd\ufffd\udef0\ufffd\ufffd");
        	topic_lin.setVisibility(View.VISIBLE);
        }else{
        	topic_lin.setVisibility(View.GONE);
        	top_title.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        }
        right_text.setText("\ufffd\ufffd\ufffd\ufffd");
        right_text.setVisibility(View.VISIBLE);
    }

    /**
     * A single handler serves the back button, the two camera buttons, the media picker and the
     * submit text.
     */
    @OnClick({ R.id.to_add_price, R.id.to_add_video, R.id.to_add_file,R.id.top_back,R.id.right_text})
    public void onclick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
        case R.id.top_back:
            finish();
            break;
        case R.id.to_add_price:
            intent = new Intent(AddNewTheme.this, BrokeCameraTakeActivity.class);
            intent.putExtra("camera_take_mode", "picture");
            startActivity(intent);
            break;
        case R.id.to_add_video:
            intent = new Intent(AddNewTheme.this, BrokeCameraTakeActivity.class);
            intent.putExtra("camera_take_mode", "video");
            startActivity(intent);
            break;
        case R.id.to_add_file:
            // The picker is switched to show both image and video tabs before it is opened; its
            // results come back through the receivers.
            MediaChooser.showImageVideoTab();
            intent = new Intent(AddNewTheme.this, BucketHomeFragmentActivity.class);
            startActivity(intent);
            break;
        case R.id.right_text:
            // Title and body are trimmed and must be non-empty; each failure shows its own toast
            // and stops the submit.
            if (TextUtils.isEmpty(title.getText().toString().trim())){
                Util.Toast(AddNewTheme.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                return;
            }
            if (TextUtils.isEmpty(message.getText().toString().trim())){
                Util.Toast(AddNewTheme.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                return;
            }
    		// Builds two parallel strings: paths joined with ".::." and their types joined with
    		// ",", videos ("2") first, then images ("1"). For example, one video v.mp4 and images
    		// a.jpg and b.jpg give "v.mp4.::.a.jpg.::.b.jpg" and "2,1,1".
    		String filePaths="";
    		String types="";
    		for(int i=0;i<mVideoFileList.size();i++){
    			// The Util.isNull check marks the first entry, so neither string gets a leading
    			// separator.
    			if(Util.isNull(filePaths)){
    			filePaths=mVideoFileList.get(i);
    			types="2";
    			}else{
    			filePaths=filePaths+".::."+mVideoFileList.get(i);
    			types=types+","+"2";
    			}
    		}
			for(int i=0;i<mImageFileList.size();i++){
				if(Util.isNull(filePaths)){
		    		filePaths=mImageFileList.get(i);
		    		types="1";
					}else{
		    		filePaths=filePaths+".::."+mImageFileList.get(i);
		    		types=types+","+"1";
		    		}
			}
			// Without attachments the topic is sent at once; with attachments the text and media
			// travel together through the upload service.
			if(Util.isNull(filePaths)){
				addNewThrem();
			}else{
				DbUtils dbUtils = DbUtils.create(this);
		    	try {
		    	UploadInfoVideo info = new UploadInfoVideo();
		    	info.setTitle(title.getText().toString().trim());
		    	info.setMessage(message.getText().toString().trim());
		    	info.setState(3);
		    	info.setFileImagePaths(filePaths);
		    	info.setType(types);
				dbUtils.save(info);
				// The service is started by action with the package set to this app. The activity
				// then finishes, so the upload carries on after this screen closes.
				startService(new Intent("com.zalbetra.service.UploadImageVideoService").setPackage(getPackageName()));
				finish();
				}
		    	catch (Exception e) {}
			}
            break;
        default:
            break;
        }
    }
	
    /**
     * Posts the user's sign, the course id, and the trimmed title and body to Web.bbs_topic_add
     * through Util.asynTask, then handles the reply in updateUI.
     */
    public void addNewThrem(){
        RequestParams params = new RequestParams();
        params.put("sign", Util.getUser().getSign());
        params.put("courseId", getIntent().getStringExtra("id"));
        params.put("topic_title", title.getText().toString().trim());
        params.put("topic_content", message.getText().toString().trim());

        Util.asynTask(AddNewTheme.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd\ufffd", Web.bbs_topic_add, params, new MyIAsynTask()
        {
            @Override
            public void updateUI(Map<String, String> map)
            {
                if (map != null)
                {
                    try
                    {
                        // The reply's "list" entry is itself JSON. It is parsed into the map that
                        // the "status" and "msg" reads below use.
                        map = JsonUtil.getJosn(map.get("list"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Success closes the screen after a toast. Any other status shows the server's
                    // "msg" text.
                    if ("success".equals(map.get("status")))
                    {
                        Util.Toast(AddNewTheme.this,"\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");
                        finish();
                    }
                    else
                    {
                        try
                        {
                            Util.Toast(AddNewTheme.this, map.get("msg"));
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
                else
                {
                    // A null result map gets its own fixed toast.
                    Util.Toast(AddNewTheme.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd");
                }
            }

            @Override
            public void onFinish()
            {
            }

            @Override
            public void error(Throwable t)
            {
            }
        });
    }
    

    private BroadcastReceiver mVideoBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ArrayList<String> videoList = intent.getStringArrayListExtra("list");
            // remainSum is the free room under MAX_VIDEO_NUM, and the loop looks at no more than
            // that many entries. With no video held and three sent, remainSum is 1, so only the
            // first entry is checked.
            int remainSum = MAX_VIDEO_NUM - mVideoFileList.size();

            for (int i = 0; i < (videoList.size() > remainSum ? remainSum : videoList.size()); i++)
            {
                String videoPath = videoList.get(i);
                // Paths already held are skipped, but they still count toward the loop bound.
                if (!mVideoFileList.contains(videoPath))
                {
                    mVideoFileList.add(videoPath);
                    // After each add, the picker's limit is lowered to the remaining room.
                    MediaChooser.setSelectionVideoLimit(MAX_VIDEO_NUM - mVideoFileList.size());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver mImageBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ArrayList<String> imageList = intent.getStringArrayListExtra("list");
            // The image cap works the same way: with 7 images held and 5 sent, remainSum is 2, so
            // only the first two paths are considered.
            int remainSum = MAX_IMAGE_NUM - mImageFileList.size();

            for (int i = 0; i < (imageList.size() > remainSum ? remainSum : imageList.size()); i++)
            {
                String imagePath = imageList.get(i);
                if (!mImageFileList.contains(imagePath))
                {
                    mImageFileList.add(imagePath);
                    MediaChooser.setSelectionImageLimit(MAX_IMAGE_NUM - mImageFileList.size());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    private void initMediaChooser()
    {
        // The action strings must match the ones the media chooser broadcasts, or selections never
        // reach this screen.
        IntentFilter videoFilter = new IntentFilter("lNc_videoSelectedAction");
        registerReceiver(mVideoBroadcastReceiver, videoFilter);

        IntentFilter imageFilter = new IntentFilter("lNc_imageSelectedAction");
        registerReceiver(mImageBroadcastReceiver, imageFilter);

        mVideoFileList = new ArrayList<String>();
        mImageFileList = new ArrayList<String>();

        // The picker limits start at the full caps because both lists begin empty.
        MediaChooser.showSelectedNum(false);
        MediaChooser.setSelectionImageLimit(MAX_IMAGE_NUM);
        MediaChooser.setSelectionVideoLimit(MAX_VIDEO_NUM);
    }

    @Override
    protected void onDestroy()
    {
        // Each unregister pairs with a registerReceiver call in initMediaChooser.
        unregisterReceiver(mVideoBroadcastReceiver);
        unregisterReceiver(mImageBroadcastReceiver);
        super.onDestroy();
    }

    private void initGridView()
    {
        mAdapter = new BrokeCaptureAdapter(AddNewTheme.this, mImageFileList, mVideoFileList, new BrokeCaptureAdapter.OnDeleteIconClickListener()
        {
            @Override
            public void onClick(int position)
            {
                // Grid positions list videos first, then images. With one video held, position 1
                // maps to image index 0.
                if(position<mVideoFileList.size()){
                	mVideoFileList.remove(position);
                	MediaChooser.setSelectionVideoLimit(MAX_VIDEO_NUM - mVideoFileList.size());
                }else{
                	mImageFileList.remove(position-mVideoFileList.size());
                    MediaChooser.setSelectionImageLimit(MAX_IMAGE_NUM - mImageFileList.size());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mBrokeCaptureGridView.setAdapter(mAdapter);
    }

}
