/*
 * Shows the replies to one discussion topic, lets a signed-in user post a reply, and lets the
 * author of a reply delete it after a confirmation dialog. The topic id comes from the launching
 * intent's "topicid" extra and is sent with every request. getCommentList fills themeComments and
 * hands a copy to ThemeCommentAdapter. A successful post or delete calls getCommentList again, so
 * the list is always redrawn from the server rather than edited in place. A long press resolves
 * the tapped row through themeComments, which is why that field and the adapter's copy must come
 * from the same load.
 */
package com.zalbetra.view.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.ThemeComment;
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

/**
 * 主题的评论列表
 */
@ContentView(R.layout.theme_comments_list)
public class ThemeCommentsList extends Activity {

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.loading)
    private LinearLayout loading;

    @ViewInject(R.id.listView1)
    private ListView listView;

    /**
     * Bound to the view with id comment_count; it holds the reply text, which onclick requires to
     * be non-blank and addComment sends trimmed.
     */
    @ViewInject(R.id.comment_count)
    private EditText comment_message;

    /**
     * Replaced as a whole on each load, never appended to. onItemLongClick indexes it by the list
     * row's position, which only lines up because the adapter was built from this same list.
     */
    private List<ThemeComment> themeComments = new ArrayList<ThemeComment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // The intent's "title" extra is joined with a fixed suffix; if the extra is missing, Java
        // string concatenation puts the word "null" at the front.
        top_title.setText(getIntent().getStringExtra("title") + "-\ufffd\ufffd\ufffd\ufffd\ufffd\u0431\ufffd");
        // Making the title focusable and requesting focus for it means the screen opens with focus
        // on the title rather than on the reply field.
        top_title.setFocusable(true);
        top_title.setFocusableInTouchMode(true);
        top_title.requestFocus();
        top_title.requestFocusFromTouch();

        // The first load starts here. Later loads come only after a successful post or delete.
        getCommentList();
    }

    @OnClick({R.id.top_back, R.id.send})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                this.finish();
                break;
            case R.id.send:
                // Posting requires a user. Without one, the login screen is opened and nothing is
                // sent.
                if (Util.getUser() == null) {
                    Util.ToIntent(this, UserLogin.class);
                    return;
                }
                // Text that is empty after trimming, such as "   ", is rejected here before any
                // request is made.
                if (TextUtils.isEmpty(comment_message.getText().toString().trim())) {
                    Util.Toast(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    return;
                }
                addComment();

                break;

            default:
                break;
        }
    }

    /**
     * Fetches the topic's replies using the "topicid" extra and rebuilds the adapter from the
     * response.
     */
    public void getCommentList() {
        RequestParams params = new RequestParams();
        params.put("topicId", getIntent().getStringExtra("topicid"));
        Util.asynTask(this, Web.bbs_course_reply_list, params, new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> json) {
                if (json != null) {
                    try {
                        // The response is unwrapped in two stages: the "list" string is first
                        // parsed as a ThemeComment, and that object's getList() holds the JSON
                        // array of the actual replies.
                        ThemeComment themeComment = JSONObject.parseObject(json.get("list"), ThemeComment.class);
                        themeComments = JSONArray.parseArray(themeComment.getList(), ThemeComment.class);
                        // A null or empty array clears the adapter, so replies from an earlier
                        // load do not stay on screen.
                        if (themeComments == null || themeComments.size() <= 0) {
                            Util.Toast(ThemeCommentsList.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                            listView.setAdapter(null);
                        } else
                            listView.setAdapter(new ThemeCommentAdapter(themeComments));
                    } catch (Exception e) {
                        // Any parse failure ends here, including a missing "list" entry, which
                        // makes parseObject return nothing usable.
                        Util.Toast(ThemeCommentsList.this, "");
                    }

                } else {
                    Util.Toast(ThemeCommentsList.this, "");
                }
            }

            @Override
            public void onFinish() {
                // This is the only place the loading view is changed, so it disappears after the
                // first request and is not shown again on reloads.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void error(Throwable error) {
                Toast.makeText(ThemeCommentsList.this, "", Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Sends the trimmed reply text, the current user's id and the topic id. The caller has already
     * checked that a user exists and that the text is not blank.
     */
    public void addComment() {
        RequestParams params = new RequestParams();

        params.put("reply_course", comment_message.getText().toString().trim());
        params.put("userId", Util.getUser().getUserId());
        params.put("topicId", getIntent().getStringExtra("topicid"));

        Util.asynTask(this, "", Web.bbs_reply, params, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> json) {
                if (json != null) {
                    try {
                        // If unwrapping throws, json keeps the outer map, and the status check
                        // below runs against that map instead.
                        json = JsonUtil.getJosn(json.get("list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success is judged by the "status" entry equal to "success". The whole list
                    // is then reloaded so the new reply appears.
                    if ("success".equals(json.get("status"))) {
                        Util.Toast(ThemeCommentsList.this, "");
                        getCommentList();
                    } else {
                        try {
                            // An empty try/catch surrounds the toast, so any exception from
                            // showing the server's message is swallowed.
                            Util.Toast(ThemeCommentsList.this, json.get("msg"));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Util.Toast(ThemeCommentsList.this, "");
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
     * Asks for confirmation before deleting the reply with the given id. Confirming calls
     * deleteComment and closes the dialog; cancelling only closes it.
     */
    public void showTiShi(final String id) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_tishi, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();

        //获得窗口管理器
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // The dialog is shown before its window is resized and given the inflated layout.
        // setContentView on the window replaces the AlertDialog's own content.
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is four fifths of the screen width, using integer arithmetic: a 1080 px screen
        // gives 1080*4/5 = 864 px.
        params.width = width * 4 / 5;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText("");

        layout.findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes right away; the result of the delete request arrives later
                // through its callback.
                deleteComment(id);
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the delete request for one reply id and reloads the list once the server reports
     * success.
     */
    public void deleteComment(String id) {

        RequestParams params = new RequestParams();
        params.put("", id);


        Util.asynTask(this, "", Web.bbs_course_reply_del, params, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> json) {
                if (json != null) {
                    try {
                        json = JsonUtil.getJosn(json.get("list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success is checked differently here than in addComment: the "success" entry
                    // must equal the string "true".
                    if ("true".equals(json.get("success"))) {
                        Util.Toast(ThemeCommentsList.this, "");
                        getCommentList();
                    } else {
                        try {
                            Util.Toast(ThemeCommentsList.this, json.get("msg"));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Util.Toast(ThemeCommentsList.this, "");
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
     * Offers deletion only when a user is signed in and the pressed reply's user id equals that
     * user's id. For anyone else, a long press does nothing.
     */
    @OnItemLongClick(R.id.listView1)
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        if (Util.getUser() != null) {
            if (themeComments.get(position).getUserId().equals(Util.getUser().getUserId())) {
                showTiShi(themeComments.get(position).getId());
            }
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Draws each reply as a row showing its content, author, support and opposition counts, and
     * creation time.
     */
    class ThemeCommentAdapter extends BaseAdapter {

        private List<ThemeComment> list = new ArrayList<ThemeComment>();
        private LayoutInflater inflater;

        ThemeCommentAdapter(List<ThemeComment> list) {
            // The adapter copies the items into its own list, so a later reassignment of
            // themeComments does not change what it shows.
            this.list.addAll(list);
            inflater = LayoutInflater.from(ThemeCommentsList.this);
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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row is inflated and its Holder injected only when
            // convertView is null; otherwise the Holder stored in the view's tag is reused.
            Holder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.theme_comment_item, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.re_message.setText(list.get(position).getContent());

            holder.upload_name.setText(list.get(position).getUserName());
            holder.dianzan.setText(list.get(position).getSupport());
            holder.fandui.setText(list.get(position).getOpposition());

            // The creation time is treated as milliseconds since the epoch and formatted in the
            // device's default time zone. A new formatter is created for every row.
            long time = list.get(position).getCreatetime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);

            holder.upload_time.setText(sdf.format(c.getTime()));

            return convertView;
        }

        class Holder {
            @ViewInject(R.id.re_title)
            private TextView re_title;

            @ViewInject(R.id.upload_name)
            private TextView upload_name;

            @ViewInject(R.id.upload_time)
            private TextView upload_time;

            @ViewInject(R.id.re_message)
            private TextView re_message;

            @ViewInject(R.id.user_logo)
            private RoundImageView user_logo;

            @ViewInject(R.id.liulan)
            private TextView liulan;

            @ViewInject(R.id.pinglun)
            private TextView pinglun;

            @ViewInject(R.id.dianzan)
            private TextView dianzan;

            @ViewInject(R.id.fandui)
            private TextView fandui;

            @ViewInject(R.id.shoucang)
            private TextView shoucang;
        }

    }

}
