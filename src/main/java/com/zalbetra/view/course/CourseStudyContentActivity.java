/*
 * Shows one study unit chosen by the caller. onCreate reads the course, parent and unit
 * identifiers from the launching intent and requests the unit's content. getCourseStudyContent
 * then branches on the parsed unit type. Types 0, 2, 3 and 5 go to toPlay, which hands a one-item
 * media list to the video player and closes this screen. Type 1 downloads a PDF to external
 * storage and opens PDFViewActivity once the download succeeds, and type 4 renders returned HTML
 * in the WebView. The studyObject field is set by the request callback and read by toPlay, so
 * toPlay works only after that parse.
 */
package com.zalbetra.view.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.CourseContent;
import com.zalbetra.utils.LoadingProgress;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.PDFViewActivity;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;
import com.ixnevex.cloud.baiduplayer.obj.MediaItemInfo;
import com.ixnevex.cloud.baiduplayer.obj.MediaObj;
import com.ixnevex.cloud.baiduplayer.view.VideoNewsDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程内容
 * 
 */
@ContentView(R.layout.activity_course_study_content)
public class CourseStudyContentActivity extends Activity {
    public static final int DOWNLOAD_ERROR = 7;
    public static final int DOWNLOAD_SUCCESS = 6;
    @ViewInject(R.id.top_title)
    private TextView textView;
    @ViewInject(R.id.webView)
    private WebView webView;
    private String courseId;
    @ViewInject(R.id.loading)
    private LinearLayout loading;
    private String parentId;
    private String auId;
    /**
     * Content parsed from the "list" entry of the response. It is null until updateUI parses it,
     * and toPlay dereferences it without a null check.
     */
    private CourseContent studyObject;
    /**
     * Intent that opens the PDF viewer, assigned in the download's onSuccess callback.
     */
    private Intent intent;
    /**
     * On any message, launches an external viewer for a fixed PDF path when isInstall is set, and
     * shows a toast otherwise.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Runs before the handler is created, so the flag is settled before any message can be
        // handled.
        isInstall();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (isInstall) {

                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("",
                                "cn.wps.moffice.documentmanager.PreStartActivity");
                        Uri uri = Uri.fromFile(new File("/mnt/sdcard/pdf.pdf"));
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {

                    Util.Toast(CourseStudyContentActivity.this, "");

                }
            }
        };

        // The identifiers are forwarded unchanged to SendRequest, and a missing extra arrives as
        // null.
        courseId = getIntent().getStringExtra("courseId");
        parentId = getIntent().getStringExtra("parentId");
        // Uses the same extra key under which CourseStudyList.CellAdapter stores the cell id, so
        // the two keys must stay identical.
        auId = getIntent().getStringExtra("");
        textView.setText(getIntent().getStringExtra("title"));

        // Started last, so the identifiers and the title are all set before the callback can run.
        getCourseStudyContent();

    }

    // 单击事件
    @OnClick({ R.id.top_back })
    public void onclick(View view) {
        switch (view.getId()) {
        case R.id.top_back:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 获取学习内容
     */
    public void getCourseStudyContent() {
        SendRequest.getCourseStudyContent(CourseStudyContentActivity.this,
                courseId, parentId, auId, new MyIAsynTask() {

                    @Override
                    public void updateUI(Map<String, String> map) {

                        // A null map and an empty "list" entry both end in the same toast and
                        // leave studyObject unchanged.
                        if (map == null) {
                            Util.Toast(CourseStudyContentActivity.this, "");
                        } else {
                            if (TextUtils.isEmpty(map.get("list"))) {
                                Util.Toast(CourseStudyContentActivity.this, "");
                            } else {
                                // fastjson maps the JSON in "list" onto CourseContent. Exceptions
                                // from this parse are not caught inside this callback.
                                studyObject = JSONObject.parseObject(
                                        map.get("list"), CourseContent.class);
                                if (studyObject != null) {
                                    List<CourseContent> lists = new ArrayList<CourseContent>();

                                    // A switch on a String compares with equals, so a null
                                    // getAuType throws NullPointerException here. Any value other
                                    // than "0" to "5" does nothing.
                                    switch (studyObject.getAuType()) {
                                    case "0":
                                        toPlay();
                                        break;
                                    case "1":
                                        try {
                                            CourseContent courseContent = null;
                                            // When getAu is empty, courseContent stays null. The
                                            // getUrl call below then throws, and the catch shows
                                            // the no-content toast.
                                            if (TextUtils
                                                    .isEmpty(studyObject
                                                            .getAu())) {

                                            } else {

                                                // The payload is double-encoded: getAu holds JSON
                                                // whose auData field holds a second JSON object
                                                // carrying the url. toPlay unwraps it the same way.
                                                courseContent = JSONObject
                                                        .parseObject(
                                                                studyObject
                                                                        .getAu(),
                                                                CourseContent.class);
                                                courseContent = JSONObject
                                                        .parseObject(
                                                                courseContent
                                                                        .getAuData(),
                                                                CourseContent.class);
                                            }
                                             System.out.println(Util.getPdfHtmlMessage(Web.IMG_URL+courseContent.getUrl()+"", CourseStudyContentActivity.this));
                                             // This dialog is hidden again by downloadFile's
                                             // onSuccess or onFailure.
                                             LoadingProgress.showProgressDialog(CourseStudyContentActivity.this, "初始化中……");
                                             // For example, a url of "a/b" downloads Web.IMG_URL +
                                             // "a/b.pdf".
                                             downloadFile(Web.IMG_URL+courseContent.getUrl()+".pdf");
                                        } catch (Exception e) {
                                            Toast.makeText(
                                                    CourseStudyContentActivity.this,
                                                    "没有相关内容", Toast.LENGTH_SHORT).show();
                                        }

                                        break;
                                    case "2":
                                        toPlay();
                                        break;
                                    case "3":
                                        toPlay();
                                        break;
                                    case "4":
                                        if (TextUtils
                                                .isEmpty(studyObject
                                                        .getAuData())) {
                                            Toast.makeText(
                                                    CourseStudyContentActivity.this,
                                                    "没有相关内容", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Type 4 carries HTML directly in auData, not
                                            // double-encoded, and it is rendered as UTF-8
                                            // text/html.
                                            webView.loadDataWithBaseURL(
                                                    "",
                                                    (studyObject
                                                            .getAuData()),
                                                    "text/html", "UTF-8",
                                                    "");
                                        }
                                        break;
                                    case "5":
                                        toPlay();
                                        break;

                                    default:
                                        break;
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading layout once the request finishes.
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void error(Throwable throwable) {

                    }
                });
    }

    /**
     * Writes the string's bytes, in the platform default charset, to a file in the external
     * storage root, replacing any existing file. The finally block closes the stream even when
     * write throws.
     */
    public void saveToSDCard(String filename, String filecontent)
            throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(),
                filename);
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            outStream.write(filecontent.getBytes());
        } finally {
            outStream.close();
        }
    }

    // 下载pdf文件后打开
    @SuppressLint("SdCardPath")
    public void downloadFile(String path) {
        // saved where PDFViewActivity reads it: pdf.pdf in external storage
        File pdf = new File(Environment.getExternalStorageDirectory(), PDFViewActivity.SAMPLE_FILE);
        // Any earlier copy at the target path is removed before the new download starts.
        deleteFile(pdf);

        HttpUtils http = new HttpUtils();
        Log.v("courseStudy", path);
        Log.v("courseStudy", pdf.getPath());
        // The two false flags turn off resuming and renaming, so the file lands at exactly the
        // path computed above.
        http.download(path, pdf.getPath()
                , false, false, new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        Log.v("courseStudy", "");

                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        Log.v("courseStudy", current + "---");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The dialog is dismissed before navigating, because this activity
                        // finishes right after.
                        LoadingProgress.hideProgressDialog();
                        Log.v("courseStudy", "");
                        intent = new Intent(CourseStudyContentActivity.this,
                                PDFViewActivity.class);
                        intent.putExtra("title", textView.getText().toString()
                                .trim());
                        // Opens the viewer with the current title, then finishes, so Back returns
                        // to the screen that launched this one.
                        startActivity(intent);
                        CourseStudyContentActivity.this.finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LoadingProgress.hideProgressDialog();
                        // On failure the activity stays open with nothing shown, after the network
                        // error notice.
                        Util.errorNet(CourseStudyContentActivity.this);
                    }
                });

    }

    /**
     * Works recursively: a file is deleted, while a directory has each child removed depth first
     * and is then deleted itself. A path that does not exist is left alone.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * Builds a VIEW intent for a local path typed application/msword. NEW_TASK lets it start from
     * a non-activity context.
     */
    public static Intent getWordFileIntent(String param) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/msword");
        return intent;
    }

    /**
     * Set by isInstall() and read by the handler. Nothing in this class resets it to false.
     */
    private boolean isInstall = false;

    /**
     * Queries every installed package with its permissions, and sets the flag when any package
     * name equals the literal compared below.
     */
    public void isInstall() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> apps = pm
                .getInstalledPackages(PackageManager.GET_PERMISSIONS);
        StringBuilder sb = new StringBuilder();
        for (PackageInfo p : apps) {
            sb.append("package name:" + p.packageName + "\n");
            ApplicationInfo ai = p.applicationInfo;
            sb.append("" + ai.loadLabel(pm) + "\n");
            if (p.permissions != null) {
                for (PermissionInfo pi : p.permissions)
                    sb.append("" + pi.name + "\n");
            }
            sb.append("\n");
            if ("".equals(p.packageName)) {
                isInstall = true;
            }
        }
        System.out.println(isInstall);
    }

    /**
     * 跳转到播放器
     */
    public void toPlay() {
        // Unwraps getAu, then auData, as in type 1. If getAu is empty, courseContent stays null,
        // and the getUrl call below throws into the inner catch.
        try {
            CourseContent courseContent = null;
            List<CourseContent> lists = new ArrayList<CourseContent>();
            if (TextUtils.isEmpty(studyObject.getAu())) {

            } else {
                courseContent = JSONObject.parseObject(studyObject.getAu(),
                        CourseContent.class);
                courseContent = JSONObject.parseObject(
                        courseContent.getAuData(), CourseContent.class);
            }

            try {
                Intent intent = null;

                intent = new Intent(this, VideoNewsDetailActivity.class);

                MediaObj mediaObj = new MediaObj();

                mediaObj.setTitle(getIntent().getStringExtra("title"));

                // The single item's address is Web.IMG_URL followed by the unwrapped url.
                MediaItemInfo mediaItemInfo = new MediaItemInfo(
                        "",
                        Web.IMG_URL
                                + courseContent.getUrl() + "");

                List<MediaItemInfo> mediaItemInfos = new ArrayList<MediaItemInfo>();

                mediaItemInfos.add(mediaItemInfo);

                mediaObj.setMediaItemInfos(mediaItemInfos);

                Log.v("courseStudy", JSONObject.toJSONString(mediaObj));

                // The player receives the whole MediaObj serialised as JSON in the "information"
                // extra.
                intent.putExtra("information", JSONObject.toJSONString(mediaObj));

                startActivity(intent);

                // Finishing after the launch removes this screen from the back stack.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "没有相关内容", Toast.LENGTH_SHORT).show();
            }
           
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Toast.makeText(this, "没有相关内容",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(this, "没有相关内容",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
}
