/*
 * Shows a paged list of course topics, loaded ten at a time as the user scrolls, with support,
 * oppose and comment actions on each topic. onResume resets the page counter, installs a new
 * adapter, loads the first page and registers a scroll listener that asks for the next page once
 * the last row is visible and scrolling stops. The pageLoading flag prevents overlapping requests.
 * getCourseTopics increments currentPageShop before each request and steps it back on an error or
 * an empty page, so the next scroll retries the same page number. Votes are recorded in a local
 * database through DbUtils, and dianzan and fandui check it first so a vote already recorded for a
 * topic is not sent again.
 */
package com.zalbetra.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appsdk.advancedimageview.AdvancedImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.CourseTopic;
import com.zalbetra.bean.TopicBase;
import com.zalbetra.ui.MyGridView;
import com.zalbetra.ui.RoundImageView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.course.AddNewTheme;
import com.zalbetra.view.course.ThemeCommentsList;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;
import com.ixnevex.cloud.baiduplayer.obj.MediaItemInfo;
import com.ixnevex.cloud.baiduplayer.obj.MediaObj;
import com.ixnevex.cloud.baiduplayer.view.VideoNewsDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TopicFragment extends Fragment {

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.top_back)
    private ImageView top_back;

    @ViewInject(R.id.right_type)
    private ImageView right_type;

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.loading)
    private LinearLayout loading;


    @ViewInject(R.id.zhichi)
    private TextView zhichishu;


    /**
     * Bound to the same right_type view as the right_type field above.
     */
    @ViewInject(R.id.right_type)
    private ImageView classificationList;

    @ViewInject(R.id.all_lin)
    private LinearLayout all_lin;

    @ViewInject(R.id.all_course)
    private TextView all_course;

    @ViewInject(R.id.recommend_lin)
    private LinearLayout recommend_lin;

    @ViewInject(R.id.recommend_course)
    private TextView recommend_course;

    @ViewInject(R.id.hot_course)
    private TextView hot_course;

    @ViewInject(R.id.latest_course)
    private TextView latest_course;

    /**
     * Recreated in each onResume. Every page that loads afterwards is appended to this instance.
     */
    private ComprehensiveDiscussionListAdapter comprehensiveDiscussionListAdapter;

    /**
     * Created in onCreateView. The vote lookups and saves use it, so they depend on the view
     * having been created first.
     */
    private DbUtils dbUtils;

    /**
     * Number of the last page requested. 0 means none has been requested, so the first request
     * sends pageNo 1.
     */
    private int currentPageShop = 0;
    /**
     * True from the start of a page request until its onFinish callback. The scroll listener
     * checks it to avoid starting a second request.
     */
    private boolean pageLoading = false;
    private List<CourseTopic> courseTopics = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.topic_fragment, container, false);
        // Fills the @ViewInject fields from the inflated view; the setup lines below depend on
        // this.
        ViewUtils.inject(this, v);
        top_title.setText("\ufffd\ufffd\ufffd\ufffd");
        top_back.setVisibility(View.GONE);
        right_type.setVisibility(View.VISIBLE);
        right_type.setImageResource(R.drawable.icon_group_edit_press);
        dbUtils = DbUtils.create(getActivity());
        return v;
    }

    @OnClick({R.id.right_type})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.right_type:
                // Users who are not logged in are sent to the login screen instead of the
                // new-topic screen.
                if (Util.getUser() == null) {
                    Util.ToIntent(getActivity(), UserLogin.class);
                } else {
                    Intent intent = new Intent(getActivity(), AddNewTheme.class);
                    intent.putExtra("id", "aaf98f894cc66b36014cdcc841ad0ed80");
                    startActivity(intent);
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        loading.setVisibility(View.VISIBLE);
        // Resetting the counter together with a new adapter makes every resume reload from page 1
        // into an empty list, instead of appending to rows already shown.
        currentPageShop = 0;
        comprehensiveDiscussionListAdapter = new ComprehensiveDiscussionListAdapter();
        listView.setAdapter(comprehensiveDiscussionListAdapter);
        firstpageshop("createtime");
        // 滚动监听
        scrollPageshop("createtime");

    }


    public void getCourseTopics(final String orderby) {
        // Set before the request goes out so that a scroll during the request cannot trigger the
        // same page again.
        pageLoading = true;
        RequestParams params = new RequestParams();
        params.put("pageSize", 10);
        // Pre-increment: with currentPageShop at 0 this sends pageNo 1 and leaves the counter at
        // 1.
        params.put("pageNo", ++currentPageShop);
        params.put("orderBy", orderby);
        params.put("courseId", "");
        Util.asynTask(getActivity(), Web.course_topic_list, params, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
                if (!Util.isNull(map)) {
                    if (!Util.isNull(map.get("list"))) {
                        // The "list" value is an object whose own list field holds the JSON array
                        // of topics for this page.
                        CourseTopic courseTopic = JSONObject.parseObject(map.get("list"), CourseTopic.class);
                        if (!TextUtils.isEmpty(courseTopic.getList())) {
                            List<CourseTopic> list = JSONArray.parseArray(courseTopic.getList(), CourseTopic.class);
                            // An empty page steps the counter back. If page 3 comes back empty,
                            // the counter returns to 2, and the next scroll asks for page 3 again.
                            if (list.isEmpty()) {
                                currentPageShop--;
                            }
                            courseTopics.addAll(list);
                            // setList appends to the adapter's own list and refreshes the view, so
                            // earlier pages stay visible.
                            comprehensiveDiscussionListAdapter.setList(list);
                        } else {
                            Util.Toast(getActivity(), "");
                        }
                    } else {
                        Util.Toast(getActivity(), "");
                    }
                } else {
                    Util.Toast(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                }
            }

            @Override
            public void onFinish() {
                pageLoading = false;
                // Runs after success or failure, so the loading indicator is hidden and paging is
                // unlocked in both cases.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void error(Throwable error) {
                // Undoes the pre-increment so the failed page number is requested again on the
                // next scroll.
                currentPageShop--;
            }
        });
    }

    /**
     * 拿数据
     **/
    public void firstpageshop(final String orderby) {
        getCourseTopics(orderby);

    }

    public void scrollPageshop(final String orderby) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // One past the index of the last visible row, updated by onScroll and read when the
            // scroll state changes.
            int lastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: first visible row 5 and 5 rows visible give lastItem 10. With 10 rows
                // loaded, 10 >= 10, so the bottom has been reached.
                if (lastItem >= comprehensiveDiscussionListAdapter.getCount()) {
                    // Loads more only when scrolling has stopped and no request is pending.
                    if (scrollState == SCROLL_STATE_IDLE && !pageLoading) {
                        getCourseTopics(orderby);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
            }
        });
    }


    /**
     * 点赞
     **/
    private void dianzan(final String topicid) {
        try {
            // Looks for a saved row with this topic id and state "1", which is the value saveVote
            // stores for a support vote.
            List<TopicBase> dzs = dbUtils.findAll(Selector.from(TopicBase.class)
                    .where("topicid", "=", topicid).and("state", "=", "1"));
            // An existing record means this device already supported the topic, so a toast is
            // shown and no request is sent.
            if (dzs != null && dzs.size() > 0) {
                Util.Toast(getActivity(), "");
            } else {
                SendRequest.bbsReplySupport(getActivity(), topicid, new MyIAsynTask() {
                    @Override
                    public void updateUI(Map<String, String> map) {
                        Log.v("text", map.toString());
                        // The vote is recorded whenever the request reports a reply; the reply's
                        // content is only logged.
                        saveVote(topicid, "1");
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void error(Throwable error) {

                    }
                });
            }
        } catch (Exception ex) {

        }
    }


    /***
     * 反对
     ***/
    private void fandui(final String topicid) {
        try {
            // Same check as dianzan, but for state "2", the value stored for an oppose vote.
            List<TopicBase> dzs = dbUtils.findAll(Selector.from(TopicBase.class)
                    .where("topicid", "=", topicid).and("state", "=", "2"));
            if (dzs != null && dzs.size() > 0) {
                Util.Toast(getActivity(), "");
            } else {
                SendRequest.bbsReplyOpposition(getActivity(), topicid, new MyIAsynTask() {
                    @Override
                    public void updateUI(Map<String, String> map) {
                        Log.v("text", map.toString());
                        saveVote(topicid, "2");
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void error(Throwable error) {

                    }
                });
            }
        } catch (Exception ex) {

        }
    }


    /** Remembers the vote that dianzan and fandui check for. */
    private void saveVote(String topicid, String state) {
        // Stores one TopicBase row per vote; the state value tells support ("1") from oppose
        // ("2").
        TopicBase vote = new TopicBase();
        vote.setTopicid(topicid);
        vote.setState(state);
        try {
            // A failed save is ignored, so that vote would not be found by the next check.
            dbUtils.save(vote);
        } catch (Exception ex) {

        }
    }


    /**
     * Adapter
     */

    class ComprehensiveDiscussionListAdapter extends BaseAdapter {

        /**
         * Holds every topic loaded since this adapter was created, in page order.
         */
        private List<CourseTopic> list = new ArrayList<CourseTopic>();
        LayoutInflater inflater;

        /**
         * Appends rather than replaces, then refreshes the view.
         */
        public void setList(List<CourseTopic> list) {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        public ComprehensiveDiscussionListAdapter() {
            // Uses the fragment's current activity, so the adapter must be built while the
            // fragment is attached, as onResume does.
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comprehensive_discussion_topic_item, null);
                holder = new Holder();
                // Fills the Holder's fields once per inflated row. Recycled rows reuse the Holder
                // stored in the view's tag.
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.re_title.setText(list.get(position).getTitle());
            holder.re_message.setText(list.get(position).getContent());
            holder.upload_name.setText(list.get(position).getUserName());
            holder.liulan.setText("\ufffd\ufffd\ufffd" + list.get(position).getViews());
            holder.pinglun.setText(list.get(position).getReplies() + "");
            holder.dianzan.setText(list.get(position).getSupport());
            holder.fandui.setText(list.get(position).getOpposition());
            // createtime is read as milliseconds since the epoch and formatted in the device's
            // time zone. A non-numeric value throws NumberFormatException here.
            long time = Long.parseLong(list.get(position).getCreatetime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            holder.upload_time.setText(sdf.format(cal.getTime()));

            // Content is split on "<br>". "Hello<br><img…>" gives two parts: the first part
            // becomes the message text and the grid is built from the full content. Content
            // without "<br>" is shown whole and the grid is hidden.
            String[] str = list.get(position).getContent().split("<br>");
            if (str.length > 1) {
                holder.re_message.setText(str[0]);
                Log.v("topicfragment", "");
                holder.grid_view.setVisibility(View.VISIBLE);
                List<Map<String, String>> map = Util.getImageVideoMap(list.get(position).getContent());
                // A new grid adapter is built on every bind, so a recycled row never shows a
                // previous topic's media.
                holder.grid_view.setAdapter(new ImageVideoAdpter(map));
            } else {
                Log.v("topicfragment", "");
                holder.grid_view.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind, so a recycled row acts on the topic now at
            // this position rather than the one it showed before.
            holder.dianzan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dianzan(list.get(position).getId());
                }
            });
            holder.fandui.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fandui(list.get(position).getId());
                }
            });
            holder.pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ThemeCommentsList.class);
                    intent.putExtra("title", list.get(position).getTitle());
                    intent.putExtra("topicid", list.get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.user_logo)
            private RoundImageView user_logo;
            @ViewInject(R.id.upload_name)
            private TextView upload_name;
            @ViewInject(R.id.upload_time)
            private TextView upload_time;
            @ViewInject(R.id.liulan)
            private TextView liulan;
            @ViewInject(R.id.shoucang)
            private TextView shoucang;
            @ViewInject(R.id.dianzan)
            private TextView dianzan;
            @ViewInject(R.id.fandui)
            private TextView fandui;
            @ViewInject(R.id.pinglun)
            private TextView pinglun;
            @ViewInject(R.id.re_title)
            private TextView re_title;
            @ViewInject(R.id.re_message)
            private TextView re_message;
            @ViewInject(R.id.grid_view)
            private MyGridView grid_view;
        }
    }


    class ImageVideoAdpter extends BaseAdapter {

        /**
         * Each map carries a "type" value and a "url", as produced by Util.getImageVideoMap.
         */
        private List<Map<String, String>> list;

        public ImageVideoAdpter(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.topic_image_video_item, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Type "1" is an image with no click action. Type "2" is a video thumbnail with a play
            // overlay that opens the player.
            switch (list.get(position).get("type")) {
                case "1":
                    holder.video_icon.setVisibility(View.GONE);
                    // Clears any click listener a recycled view may carry from an earlier video
                    // item.
                    convertView.setOnClickListener(null);
                    Util.ImageLoadler(holder.image_icon, list.get(position).get("url"), Util.getDisplayImageOptions());
                    break;
                case "2":
                    holder.video_icon.setVisibility(View.VISIBLE);
                    Util.ImageLoadler(holder.image_icon, list.get(position).get("url"), Util.getDisplayImageOptions());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), VideoNewsDetailActivity.class);
                            // The player receives a single-item MediaObj built from the video url,
                            // serialized to JSON in the "information" extra.
                            MediaObj mediaObj = new MediaObj();
                            mediaObj.setTitle("");
                            MediaItemInfo mediaItemInfo = new MediaItemInfo("\ufffd\ufffd\ufffd\ufffd", list.get(position).get("url"));
                            List<MediaItemInfo> infos = new ArrayList<>();
                            infos.add(mediaItemInfo);
                            mediaObj.setMediaItemInfos(infos);
                            Log.v("courseStudy", JSONObject.toJSONString(mediaObj));
                            intent.putExtra("information", JSONObject.toJSONString(mediaObj));
                            startActivity(intent);
                        }
                    });
                    break;
            }
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.image_icon)
            private AdvancedImageView image_icon;
            @ViewInject(R.id.video_icon)
            private ImageView video_icon;
        }

    }




}
