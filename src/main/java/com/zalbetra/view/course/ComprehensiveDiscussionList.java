/*
 * Shows a paged list of discussion topics for the course whose id arrives in the launching
 * intent's "id" extra, sorted by one of five tabs. Each tab click resets the tab colours, sets the
 * page counter to 0, installs a fresh adapter, loads page 1 and installs a scroll listener that
 * fetches the next page when the list rests at its end. getCourseTopics advances currentPageShop
 * before each request and appends results to the adapter that was current when the request
 * started. A long press on a topic owned by the logged-in user opens a confirm dialog; confirming
 * sends a delete request, and on success the list reloads in "createtime" order.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.CourseTopic;
import com.zalbetra.ui.RoundImageView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.UserLogin;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.Web;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.comprehensive_discussion_list)
public class ComprehensiveDiscussionList extends Activity {

    @ViewInject(R.id.all_course)
    private TextView all_course;


    @ViewInject(R.id.hot_course)
    private TextView hot_course;

    @ViewInject(R.id.recommend_course)
    private TextView recommend_course;

    @ViewInject(R.id.latest_course)
    private TextView latest_course;
    @ViewInject(R.id.zhichi)
    private TextView zhichishu;

    @ViewInject(R.id.loading)
    private LinearLayout loading;

    @ViewInject(R.id.all_lin)
    private LinearLayout all_lin;

    @ViewInject(R.id.recommend_lin)
    private LinearLayout recommend_lin;

    /**
     * classificationList and right_type are bound to the same view id, so both fields end up
     * holding the same ImageView.
     */
    @ViewInject(R.id.right_type)
    private ImageView classificationList;

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.right_type)
    private ImageView right_type;

    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Number of the last page requested, where 0 means none yet. getCourseTopics pre-increments
     * it, so the first request after a reset asks for pageNo 1.
     */
    private int currentPageShop = 0;
    /**
     * Sort key last passed to firstpageshop. onResume reloads the list with it.
     */
    private String orderby = "createtime";
    private ComprehensiveDiscussionListAdapter comprehensiveDiscussionListAdapter;
    /**
     * Gets every loaded page appended, across tab switches and reloads. The rows and the long
     * press read the adapter's own list instead.
     */
    private List<CourseTopic> courseTopics = new ArrayList<CourseTopic>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected view is touched below, or top_title and right_type are
        // still null.
        ViewUtils.inject(this);
        top_title.setText("");
        right_type.setVisibility(View.VISIBLE);
        right_type.setImageResource(R.drawable.add_ziliao);

    }




    /**
     * Runs after onCreate and again whenever the activity comes back to the front, for example
     * after AddNewTheme. Each time it rebuilds the list from page 1 with a new adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Hidden again by onFinish of the request started through firstpageshop.
        loading.setVisibility(View.VISIBLE);

        currentPageShop = 0;
        comprehensiveDiscussionListAdapter = new ComprehensiveDiscussionListAdapter();
        listView.setAdapter(comprehensiveDiscussionListAdapter);
        firstpageshop(orderby);
        scrollPageshop(orderby);
    }

    /**
     * Stores the key for onResume, then fetches the next page. The caller must have set
     * currentPageShop to 0 beforehand for this to fetch page 1.
     */
    public void firstpageshop(String orderby){
        this.orderby = orderby;
        getCourseTopics(orderby);
    }

    /**
     * Replaces any earlier scroll listener. The captured orderby keeps every later page on the key
     * of the tab that installed it.
     */
    public void scrollPageshop(final  String orderby){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // One past the last visible position, refreshed by onScroll.
            int lastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Example: with 10 rows loaded, firstVisibleItem 6 and visibleItemCount 4 give
                // lastItem 10 ≥ 10, so stopping there loads page 2. getCount is read from
                // whichever adapter the field holds at that moment.
                if (lastItem >= comprehensiveDiscussionListAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    getCourseTopics(orderby);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem+visibleItemCount;
            }
        });
    }
    /**
     * Every tab branch runs the same steps: clear all highlights, highlight the chosen tab, reset
     * the page counter, install a new adapter, then load. The adapter has to be replaced before
     * the load because getCourseTopics captures the current adapter.
     */
    @OnClick({R.id.all_course, R.id.latest_course, R.id.hot_course, R.id.zhichi, R.id.right_type,R.id.recommend_course,R.id.right_type})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.all_course:
                changeTextColorAndBackGroundColor();
                // Only the all_course and recommend_course tabs show one of the two indicator
                // layouts; changeTextColorAndBackGroundColor hides both.
                all_lin.setVisibility(View.VISIBLE);
                recommend_lin.setVisibility(View.INVISIBLE);
                all_course.setTextColor(getResources().getColor(R.color.app_background));
                all_course.setBackgroundColor(getResources().getColor(R.color.bg));
                currentPageShop = 0;
                comprehensiveDiscussionListAdapter = new ComprehensiveDiscussionListAdapter();
                listView.setAdapter(comprehensiveDiscussionListAdapter);
                firstpageshop("createtime");
                scrollPageshop("createtime");
                break;
            case R.id.latest_course:
                changeTextColorAndBackGroundColor();
                latest_course.setTextColor(getResources().getColor(R.color.app_background));
                latest_course.setBackgroundColor(getResources().getColor(R.color.bg));
                currentPageShop = 0;
                comprehensiveDiscussionListAdapter = new ComprehensiveDiscussionListAdapter();
                listView.setAdapter(comprehensiveDiscussionListAdapter);
                firstpageshop("views");
                scrollPageshop("views");
                break;
            case R.id.hot_course:
                changeTextColorAndBackGroundColor();
                hot_course.setTextColor(getResources().getColor(R.color.app_background));
                hot_course.setBackgroundColor(getResources().getColor(R.color.bg));
                currentPageShop = 0;
                comprehensiveDiscussionListAdapter = new ComprehensiveDiscussionListAdapter();
                listView.setAdapter(comprehensiveDiscussionListAdapter);
                firstpageshop("replies");
                scrollPageshop("replies");
                break;
            case R.id.zhichi:
                changeTextColorAndBackGroundColor();
                zhichishu.setTextColor(getResources().getColor(R.color.app_background));
                zhichishu.setBackgroundColor(getResources().getColor(R.color.bg));
                currentPageShop = 0;
                comprehensiveDiscussionListAdapter = new ComprehensiveDiscussionListAdapter();
                listView.setAdapter(comprehensiveDiscussionListAdapter);
                firstpageshop("support");
                scrollPageshop("support");
                break;
            case R.id.recommend_course:
                changeTextColorAndBackGroundColor();
                all_lin.setVisibility(View.INVISIBLE);
                recommend_lin.setVisibility(View.VISIBLE);
                recommend_course.setTextColor(getResources().getColor(R.color.app_background));
                recommend_course.setBackgroundColor(getResources().getColor(R.color.bg));
                currentPageShop = 0;
                comprehensiveDiscussionListAdapter = new ComprehensiveDiscussionListAdapter();
                listView.setAdapter(comprehensiveDiscussionListAdapter);
                firstpageshop("opposition");
                scrollPageshop("opposition");
                break;
            // Without a logged-in user, this opens UserLogin. Otherwise it opens AddNewTheme with
            // the same course id this screen received.
            case R.id.right_type:
                if(Util.getUser() == null){
                    Util.ToIntent(ComprehensiveDiscussionList.this,UserLogin.class );
                }else{
                    Intent intent  = new Intent(ComprehensiveDiscussionList.this,AddNewTheme.class);
                    intent.putExtra("id",getIntent().getStringExtra("id"));
                    startActivity(intent);
                }
                break;

        }

    }
    /**
     * Puts all five tabs into the unselected colours, bg text on an app_background fill, and hides
     * both indicator layouts. Callers then swap the two colours on the chosen tab.
     */
    public void changeTextColorAndBackGroundColor(){
        all_lin.setVisibility(View.INVISIBLE);
        recommend_lin.setVisibility(View.INVISIBLE);
        all_course.setTextColor(getResources().getColor(R.color.bg));
        all_course.setBackgroundColor(getResources().getColor(R.color.app_background));
        hot_course.setTextColor(getResources().getColor(R.color.bg));
        hot_course.setBackgroundColor(getResources().getColor(R.color.app_background));
        recommend_course.setTextColor(getResources().getColor(R.color.bg));
        recommend_course.setBackgroundColor(getResources().getColor(R.color.app_background));
        latest_course.setTextColor(getResources().getColor(R.color.bg));
        latest_course.setBackgroundColor(getResources().getColor(R.color.app_background));
        zhichishu.setTextColor(getResources().getColor(R.color.bg));
        zhichishu.setBackgroundColor(getResources().getColor(R.color.app_background));
    }

    /**
     * getCourseTopics() 获取综合讨论主题列表
     */
    public void getCourseTopics(String orderBy){
        RequestParams params = new RequestParams();
        // Pages are 10 topics each.
        params.put("pageSize",  10);
        // Pre-increment: after a reset the request carries pageNo 1, the next scroll load carries
        // 2, and so on.
        params.put("pageNo", ++currentPageShop);
        params.put("orderBy", orderBy);
        params.put("courseId", getIntent().getStringExtra("id"));
        // The response is appended to this captured adapter. If the user switches tabs before it
        // arrives, the rows land in the detached adapter, not in the new tab's list.
        final ComprehensiveDiscussionListAdapter adapter = comprehensiveDiscussionListAdapter;
        Util.asynTask(ComprehensiveDiscussionList.this,Web.course_topic_list,params,new MyIAsynTask() {
            @Override
            public void error(Throwable t) {
                // Undoes the pre-increment, so the next load asks for the same page again.
                currentPageShop--;
            }
            @Override
            public void updateUI(Map<String, String> map) {
                if (!Util.isNull(map)) {
                    if (!Util.isNull(map.get("list"))){
                        // The response's "list" value is a JSON object whose own list field holds
                        // a JSON array string of topics. That array is parsed and appended.
                        CourseTopic courseTopic = JSONObject.parseObject(map.get("list"),CourseTopic.class);
                        if(!TextUtils.isEmpty(courseTopic.getList())){
                            List<CourseTopic> list = JSONArray.parseArray(courseTopic.getList(),CourseTopic.class);
                            courseTopics.addAll(list);
                            adapter.setList(list);
                        }else{
                            Util.Toast(ComprehensiveDiscussionList.this,"");
                        }
                    }else{
                        Util.Toast(ComprehensiveDiscussionList.this,"");
                    }
                } else {
                    Util.Toast(ComprehensiveDiscussionList.this,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                }
            }

            @Override
            public void onFinish() {
                // Hides the loading indicator shown in onResume.
                loading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Keeps the rows in arrival order. setList appends rather than replaces, so scrolling adds
     * page after page, and item ids are simply positions.
     */
    class ComprehensiveDiscussionListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<CourseTopic> list = new ArrayList<CourseTopic>();
        public ComprehensiveDiscussionListAdapter(){
            inflater = LayoutInflater.from(ComprehensiveDiscussionList.this);
        }
        public void setList(List<CourseTopic> list){
            this.list.addAll(list);
            notifyDataSetChanged();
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

            Holder holder = null ;
            // Rows are recycled. A new row gets its Holder injected and stored as the tag, and a
            // reused row takes its Holder back from the tag.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.comprehensive_discussion_item, null);
                holder = new Holder();
                ViewUtils.inject(holder,convertView);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            holder.re_title.setText(list.get(position).getTitle());
            holder.re_message.setText(list.get(position).getContent());
            holder.upload_name.setText(list.get(position).getUserName());
            holder.liulan.setText("\ufffd\ufffd\ufffd" + list.get(position).getViews());
            holder.pinglun.setText("" + list.get(position).getReplies());
            holder.dianzan.setText(list.get(position).getSupport());
            holder.fandui.setText(list.get(position).getOpposition());

            // createtime is a string of epoch milliseconds. Long.parseLong throws on null or
            // non-numeric text. Example: "0" formats as 1970-01-01 00:00:00 in UTC, shifted by the
            // device time zone.
            long time = Long.parseLong(list.get(position).getCreatetime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            holder.upload_time.setText(sdf.format(calendar.getTime()));

            // The listener is set again on every bind, so a recycled row opens the topic now at
            // this position. It passes the topic's title and id to ThemeCommentsList.
            holder.pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ComprehensiveDiscussionList.this, ThemeCommentsList.class);
                    intent.putExtra("title",list.get(position).getTitle());
                    intent.putExtra("topicid",list.get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Filled by ViewUtils.inject(holder, convertView) in getView.
         */
        class Holder{
            @ViewInject(R.id.user_logo)
            private RoundImageView  user_logo;
            @ViewInject(R.id.re_title)
            private TextView re_title;
            @ViewInject(R.id.re_message)
            private TextView re_message;
            @ViewInject(R.id.upload_name)
            private TextView upload_name;
            @ViewInject(R.id.upload_time)
            private TextView upload_time;
            @ViewInject(R.id.pinglun)
            private TextView pinglun;
            @ViewInject(R.id.dianzan)
            private TextView dianzan;
            @ViewInject(R.id.fandui)
            private TextView fandui;
            @ViewInject(R.id.liulan)
            private TextView liulan;
            @ViewInject(R.id.shoucang)
            private TextView shoucang;
        }
    }

    /**
     * Builds a confirm dialog for deleting topic id, sized to four fifths of the screen width and
     * not cancelable by tapping outside.
     */
    public void showTiShi(final String id) {

        final LinearLayout ll = (LinearLayout) LayoutInflater.from(ComprehensiveDiscussionList.this).inflate(R.layout.dialog_tishi, null);
        final Dialog dialog = new AlertDialog.Builder(ComprehensiveDiscussionList.this).create();

        DisplayMetrics dm = new DisplayMetrics();
        //取得屏幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕的宽度
        int screenWidth = dm.widthPixels;

        // AlertDialog installs its own layout during show(), so the width and the custom content
        // view are applied only after show() to avoid being overwritten.
        dialog.show();

        final WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // Example: a 1080-pixel-wide screen gives 1080 * 4 / 5 = 864 pixels.
        params.width = screenWidth * 4 / 5;

        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setContentView(ll);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) ll.findViewById(R.id.title);
        title.setText("");

        // queding starts the delete request and closes the dialog at once, without waiting for the
        // reply; quxiao only closes it.
        ll.findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTopic(id);
                dialog.dismiss();
            }
        });

        ll.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends the delete request for topicId. On a successful reply it repeats the all_course tab
     * reset, reloading from page 1 in "createtime" order.
     */
    public void deleteTopic(String topicId) {
        RequestParams params = new RequestParams();
        params.put("", topicId);
        Util.asynTask(ComprehensiveDiscussionList.this, "", Web.topic_delete, params, new MyIAsynTask() {
            @Override
            public void error(Throwable t) {

            }

            @Override
            public void updateUI(Map<String, String> map) {
                if(map != null ){
                    try {
                        // The response's "list" string is parsed into a new map. If parsing
                        // throws, map still holds the outer response, and the success check below
                        // reads that instead.
                        map = JsonUtil.getJosn(map.get("list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success is the string "true", compared exactly, so any other value or a
                    // missing key takes the else branch.
                    if("true".equals(map.get("success"))) {
                        Util.Toast(ComprehensiveDiscussionList.this,"");
                        //代表删除成功
                        changeTextColorAndBackGroundColor();
                        all_lin.setVisibility(View.VISIBLE);
                        recommend_lin.setVisibility(View.INVISIBLE);
                        all_course.setTextColor(getResources().getColor(R.color.app_background));
                        all_course.setBackgroundColor(getResources().getColor(R.color.bg));
                        currentPageShop = 0;
                        comprehensiveDiscussionListAdapter = new ComprehensiveDiscussionListAdapter();
                        listView.setAdapter(comprehensiveDiscussionListAdapter);
                        firstpageshop("createtime");
                        scrollPageshop("createtime");
                    }else{
                        try {
                            // Shows the server's "msg". Any exception here is swallowed.
                            Util.Toast(ComprehensiveDiscussionList.this, map.get("msg"));
                        }catch (Exception e){

                        }
                    }
                }else{
                    Util.Toast(ComprehensiveDiscussionList.this,"");
                }
            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Only the author of a topic, whose userId matches the logged-in user's, gets the delete
     * dialog. Returning false reports the long press as not consumed.
     */
    @OnItemLongClick(R.id.listView)
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Take the topic from the list currently shown, not from the accumulated history
        CourseTopic topic = (CourseTopic) comprehensiveDiscussionListAdapter.getItem(position);
        // The null check short-circuits, so getUserId is called on the user only when someone is
        // logged in.
        if(Util.getUser()!=null&&topic.getUserId().equals(Util.getUser().getUserId())) {
            showTiShi(topic.getId());
        }
        return false;
    }

}
