/*
 * Shows the details of one test, passed in as a CourseStudy JSON string under the "test" extra:
 * score, number of submissions, deadline, description and title. The buttons go back, open
 * PracticeRecordsActivity with the course id and test id, or open StartTestActivity2 with the test
 * id under "exid".
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@ContentView(R.layout.question_test_activity)
public class QuestionTestAvtivity extends Activity {
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.tijiao_count)
    private TextView tijiao_count;
    @ViewInject(R.id.fenzhi)
    private TextView fenzhi;
    @ViewInject(R.id.jz_time)
    private TextView jz_time;
    @ViewInject(R.id.jieshao)
    private TextView jieshao;

    private String courseId;

    private CourseStudy courseStudy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        courseId = getIntent().getStringExtra("");
        // The "test" extra must be present and must parse, or the next line fails on a null
        // courseStudy.
        courseStudy = JSONObject.parseObject(getIntent().getStringExtra("test"),CourseStudy.class);
        fenzhi.setText(courseStudy.getScore());
        // exerciseNum is compared as a string, so "0" gets a fixed label and any other value is
        // shown as it is; a null exerciseNum throws here.
        if(courseStudy.getExerciseNum().equals("0")) {
            tijiao_count.setText("\ufffd\ufffd\ufffd\ufffd");
        }else{
            tijiao_count.setText(courseStudy.getExerciseNum());
        }
        // endTime is epoch milliseconds held as a decimal string, formatted in the device's
        // default time zone.
        long time = Long.parseLong(courseStudy.getEndTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        jz_time.setText(format.format(date));
        jieshao.setText(courseStudy.getDescription());
        top_title.setText(courseStudy.getTitle());
    }

    public void getCourseStudyTest(){
        SendRequest.getCourseStudyTestList(this, courseId, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> data) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void error(Throwable t) {

            }
        });
    }

    @OnClick({R.id.top_back,R.id.jilu,R.id.start_test})
    public void onclick(View v){
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.jilu:
                // The records screen receives this test's course id and its own id, matching the
                // two values PracticeRecordsActivity reads in onCreate.
                Intent intent = new Intent(QuestionTestAvtivity.this,PracticeRecordsActivity.class);
                intent.putExtra("",courseStudy.getCourseId());
                intent.putExtra("",courseStudy.getId());
                startActivity(intent);
                break;
            case R.id.start_test:
                Intent intent1 =  new Intent(QuestionTestAvtivity.this,StartTestActivity2.class);
                intent1.putExtra("exid",courseStudy.getId());
                startActivity(intent1);
                break;
        }
    }
}
