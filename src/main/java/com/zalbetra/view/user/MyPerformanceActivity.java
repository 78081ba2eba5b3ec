/*
 * Shows the signed-in user's learning totals and a grid of peers, all filled from one asynchronous
 * stats request started in onCreate. getUserInfoTJ parses the response's "list" entry into
 * messageMap, then initData copies the totals into the text views, parses "friendList" into
 * gridViewRecords and attaches a new grid adapter over that list. When a grid cell's record has no
 * photo, getView calls getUserInfo, whose callback writes the photo back onto the record and
 * redraws the grid. Tapping a peer opens a chat, first initializing the IM kit when Util.login is
 * false.
 */
package com.zalbetra.view.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.LearnRecord;
import com.zalbetra.bean.User;
import com.zalbetra.ui.CircularImage;
import com.zalbetra.ui.MyGridView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.SelectCallBcak;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_performance)
public class MyPerformanceActivity extends Activity {

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.suoshu_yuanxi)
    private TextView suoshu_yuanxi;

    @ViewInject(R.id.xuanke_count)
    private TextView xuanke_count;

    @ViewInject(R.id.zhuti_count)
    private TextView zhuti_count;

    @ViewInject(R.id.ziyuan_count)
    private TextView ziyuan_count;

    @ViewInject(R.id.tiezi_count)
    private TextView tiezi_count;

    @ViewInject(R.id.huoban_gridView)
    private MyGridView huoban_gridView;

    private GridViewAdapter gridViewAdapter;

    @ViewInject(R.id.last_time)
    private TextView last_time;

    /**
     * Keyed by "courseTotal", "topicTotal", "bbsTotal", "resourceTotal" and "friendList". The
     * whole map is replaced by each successful stats response rather than merged.
     */
    private Map<String, String> messageMap = new HashMap<String, String>();
    /**
     * Backs the grid adapter. initData replaces this list outright, and getUserInfo changes its
     * records in place by index.
     */
    private List<LearnRecord> gridViewRecords = new ArrayList<LearnRecord>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every @ViewInject field and binds the @OnClick and @OnItemClick handlers. It must
        // run before the setText calls below, which would otherwise hit unassigned fields.
        ViewUtils.inject(this);
        top_title.setText("");
        suoshu_yuanxi.setText(Util.getUser().getGroupName());
        // The request is asynchronous, so the counts and the grid stay empty until its callback
        // runs initData.
        getUserInfoTJ();
    }

    @OnClick({R.id.top_back})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
        }
    }

    private void initData() {
        xuanke_count.setText(messageMap.get("courseTotal"));
        zhuti_count.setText(messageMap.get("topicTotal"));
        tiezi_count.setText(messageMap.get("bbsTotal"));
        ziyuan_count.setText(messageMap.get("resourceTotal"));
        last_time.setText(Util.getUser().getLastLoginTime());
        // The result is swapped in before the adapter is built, so getCount sees the parsed
        // records from the first layout pass.
        gridViewRecords = JSONArray.parseArray(messageMap.get("friendList"), LearnRecord.class);
        // The adapter exists only from here on. Because getUserInfo is called only from getView,
        // its later notifyDataSetChanged always finds an adapter.
        gridViewAdapter = new GridViewAdapter();
        huoban_gridView.setAdapter(gridViewAdapter);
    }

    private void getUserInfoTJ() {
        SendRequest.userInfoTj(this, Util.getUser().getUserId(), new MyIAsynTask() {
            public void updateUI(Map<String, String> map) {
                if (map != null) {
                    try {
                        // A parse failure here or inside initData shows the network-error toast.
                        // Views already set by initData before the failure keep their new text.
                        messageMap = JsonUtil.getJosn(map.get("list"));
                        initData();
                    } catch (Exception e) {
                        Util.toastNetError(MyPerformanceActivity.this);
                    }
                } else {
                    Util.toastNetError(MyPerformanceActivity.this);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void error(Throwable ex) {

            }
        });
    }

    /**
     * position is captured when the request is sent, so the photo lands on whatever record sits at
     * that index when the reply arrives.
     */
    private void getUserInfo(String userId, final int position) {
        SendRequest.getUserInfo(this, userId, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
                if (map != null) {
                    if (!TextUtils.isEmpty(map.get("list"))) {
                        User user = JSONArray.parseObject(map.get("list"), User.class);
                        gridViewRecords.get(position).setPhoto(user.getPhoto());
                        // an empty photo would send getView back here, over and over
                        if (!TextUtils.isEmpty(user.getPhoto()))
                            gridViewAdapter.notifyDataSetChanged();
                    } else {
                        Util.errorNet(MyPerformanceActivity.this);
                    }
                } else {
                    Util.errorNet(MyPerformanceActivity.this);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void error(Throwable ex) {

            }
        });
    }

    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gridViewRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return gridViewRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in a recycled cell's tag so the three child views are not
            // injected again.
            GridViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(MyPerformanceActivity.this).inflate(R.layout.item_learn_record_grid, null);
                holder = new GridViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // Resets to the placeholder first, because a recycled cell may still show the previous
            // user's picture.
            holder.userLogo.setImageResource(R.drawable.community_image_head_ciycle);
            holder.userName.setText(gridViewRecords.get(position).getRealName());
            holder.groupName.setText(gridViewRecords.get(position).getGroupName());
            // Makes the avatar square at one fifth of the screen width, e.g. a 1080 px wide screen
            // gives 216 x 216.
            Util.changeViewWidthAndHeight(1,
                    holder.userLogo, Util.getWidth(MyPerformanceActivity.this) / 5, Util.getWidth(MyPerformanceActivity.this) / 5);
            // Each bind of a photo-less record sends a new profile request, so scrolling past it
            // again before the reply arrives sends another one.
            if (TextUtils.isEmpty(gridViewRecords.get(position).getPhoto())) {
                getUserInfo(gridViewRecords.get(position).getUserId(), position);
            }else
                ImageLoader.getInstance().displayImage(Web.course_base + gridViewRecords.get(position).getPhoto(), holder.userLogo, Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle), Util.getImageLoadingListener());

            return convertView;
        }

        class GridViewHolder {
            @ViewInject(R.id.user_logo)
            private CircularImage userLogo;

            @ViewInject(R.id.user_name)
            private TextView userName;

            @ViewInject(R.id.group_name)
            private TextView groupName;
        }

    }


    @OnItemClick({R.id.huoban_gridView})
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // When Util.login is set, the chat opens at once. Otherwise the IM kit is initialized with
        // the user's fax field and the chat opens from its callback, using the tapped position
        // captured as final.
        if (Util.login) {
            Util.toChat(gridViewRecords.get(position).getUserId(), gridViewRecords.get(position).getRealName(), MyPerformanceActivity.this);
        } else {
            Util.initImKit(Util.getUser().getFax(), MyPerformanceActivity.this, new SelectCallBcak() {
                @Override
                public void callBack() {
                    Util.toChat(gridViewRecords.get(position).getUserId(), gridViewRecords.get(position).getRealName(), MyPerformanceActivity.this);
                }
                @Override
                public void callBack(Map<String, Object> map) {

                }
            });
        }
    }

}
