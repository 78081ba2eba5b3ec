/*
 * Lists the user's exams in a DragListView whose pull-to-refresh and load-more gestures are both
 * switched off, so the request made in onCreate is the usual way data arrives. courseStudy12All
 * sends the user id, page number and page size, reads a "list" nested inside the response's
 * "list", appends the parsed CourseStudy records and redraws the adapter. Its onFinish hides the
 * loading view and stops both list indicators. Tapping a row starts QuestionTestAvtivity with the
 * course id and the whole record serialized as JSON.
 */
package com.zalbetra.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dylan.uiparts.listview.DragListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.course.QuestionTestAvtivity;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的考试
 */
@ContentView(R.layout.activity_my_test_list)
public class MyTestListActivity extends Activity implements DragListView.IDragListViewListener {

    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.mListView)
    private DragListView mListView;
    @ViewInject(R.id.loading)
    private LinearLayout loading;
    /**
     * Zero-based page index: onRefresh resets it to 0 and onLoadMore adds one before each request.
     */
    private int nowpage = 0;
    /**
     * Large enough that a single page in effect asks for every record at once.
     */
    private int pagesize = 99999999;
    private List<CourseStudy> courseStudies = new ArrayList<>();
    private CourseStudyAdpter courseStudyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        // Routes onRefresh and onLoadMore from the list to this activity.
        mListView.setListener(this);
        courseStudyAdapter = new CourseStudyAdpter();
        mListView.setAdapter(courseStudyAdapter);
        top_title.setText("");
        courseStudy12All();
    }

    @OnClick({R.id.top_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        nowpage = 0;
        // Cleared before the request is sent, because the response handler only appends and would
        // otherwise duplicate rows.
        courseStudies.clear();
        courseStudyAdapter = new CourseStudyAdpter();
        mListView.setAdapter(courseStudyAdapter);
        courseStudy12All();
    }

    @Override
    public void onLoadMore() {
        // The next page's records are appended after the rows already shown.
        nowpage++;
        courseStudy12All();
    }

    private void courseStudy12All() {
        SendRequest.courseStudy12All(this, Util.getUser().getUserId(), this.nowpage, this.pagesize, new MyIAsynTask() {
            public void updateUI(Map<String, String> map) {

                if (map != null) {
                    try {
                        // The records sit one level down: the outer "list" is itself a JSON object
                        // whose own "list" holds the array.
                        Map<String, String> juan_map = JsonUtil.getJosn(map.get("list"));
                        // Missing or malformed nested data throws here and is caught below, which
                        // shows a toast and leaves the current rows as they were.
                        courseStudies.addAll(JSONArray.parseArray(juan_map.get("list"), CourseStudy.class));
                        courseStudyAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Util.Toast(MyTestListActivity.this, "");
                    }
                } else {
                    // The message differs between a failed first page and a failed later page.
                    if (nowpage == 0) Util.Toast(MyTestListActivity.this, "");
                    else Util.Toast(MyTestListActivity.this, "");
                }
            }

            @Override
            public void onFinish() {
                // Both indicators are stopped and the loading overlay is hidden whichever branch
                // updateUI took.
                mListView.stopRefresh();
                loading.setVisibility(View.GONE);
                mListView.stopLoadMore();
            }

            @Override
            public void error(Throwable ex) {

            }
        });

    }

    class CourseStudyAdpter extends BaseAdapter {
        private LayoutInflater inflater;

        public CourseStudyAdpter() {
            inflater = LayoutInflater.from(MyTestListActivity.this);
        }

        @Override
        public int getCount() {
            return courseStudies.size();
        }

        @Override
        public Object getItem(int position) {
            return courseStudies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_course_study, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.name.setText(courseStudies.get(position).getTitle());
            // The listener is set again on every bind, so a recycled row opens the record at its
            // current position instead of the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyTestListActivity.this, QuestionTestAvtivity.class);
                    intent.putExtra("", courseStudies.get(position).getCourseId());
                    // The full record goes along as a fastjson string under "test", so the exam
                    // screen can rebuild it without another request.
                    intent.putExtra("test", JSONObject.toJSONString(courseStudies.get(position)));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class Holder {
            @ViewInject(R.id.name)
            private TextView name;
        }
    }
}
