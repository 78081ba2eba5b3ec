/*
 * Shows the chat groups returned by a group query, filtered by a keyword, and lets the user
 * long-press one to ask to join it. Tapping the search button shows a progress dialog and calls
 * chatQueryGroup. Its callback parses the reply's "list" JSON into chatGroups, drops groups whose
 * name lacks the trimmed keyword, and binds a new ChatGroupAdapter. A long press asks for
 * confirmation in a dialog, then chatAddGroupFriend sends the join request for the group at that
 * position and closes the activity when the reply's status is "true". Each request hides the
 * progress dialog in its onFinish callback.
 */
package com.zalbetra.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dylan.uiparts.listview.DragListView;
import com.zalbetra.utils.LoadingProgress;
import com.lgx.custom.ui.library.view.CustomCallBcak;
import com.lgx.custom.ui.library.view.CustomMyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.zalbetra.bean.ChatGroup;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群组查询
 */
@ContentView(R.layout.activity_search_group_list)
public class SearchGroupListActivity extends Activity {
    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.edit_keyword)
    private EditText edit_keyword;
    @ViewInject(R.id.mListView)
    private DragListView listView;

    /**
     * Replaced by each query reply, not appended to. The adapter and the long-press handler both
     * index it by list position, so it must hold exactly what the list view shows.
     */
    private List<ChatGroup> chatGroups = new ArrayList<ChatGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields from the @ContentView layout; it must run before top_title
        // is used, or that field would still be null.
        ViewUtils.inject(this);
        top_title.setText("");
    }


    @OnClick({R.id.to_search, R.id.top_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_search:
                LoadingProgress.showProgressDialog(SearchGroupListActivity.this, "");
                chatQueryGroup();
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * Only the user id is sent. The keyword typed into edit_keyword is applied locally, after the
     * reply arrives.
     */
    public void chatQueryGroup() {
        SendRequest.chatQueryGroup(SearchGroupListActivity.this, Util.getUser().getUserId(),
                new MyIAsynTask() {
                    @Override
                    public void updateUI(Map<String, String> map) {
                        if (map != null) {
                            if (!TextUtils.isEmpty(map.get("list"))) {
                                // Example: groups "Java club" and "Art" with keyword "Java" leave
                                // only "Java club". When Util.isNull reports the trimmed keyword
                                // as null, no group is removed.
                                chatGroups = JSONArray.parseArray(map.get("list"),
                                        ChatGroup.class);
                                for (int i = 0; i < chatGroups.size(); i++) {
                                    if (!Util.isNull(edit_keyword.getText().toString().trim())) {
                                        if (!chatGroups.get(i).getGroupName().contains(edit_keyword.getText().toString().trim())) {
                                            chatGroups.remove(i);
                                            // stay on this index, the next group has moved into it
                                            i--;
                                        }
                                    }
                                }
                                // A new adapter is set on every search, so the list always shows
                                // the current contents of chatGroups.
                                listView.setAdapter(new ChatGroupAdapter());
                            } else {
                                // Reached when the reply has no "list" value or an empty one,
                                // which is handled the same way as a null reply.
                                Util.errorNet(SearchGroupListActivity.this);
                            }
                        } else {
                            Util.errorNet(SearchGroupListActivity.this);
                        }
                    }

                    @Override
                    public void onFinish() {
                        LoadingProgress.hideProgressDialog();
                    }

                    @Override
                    public void error(Throwable error) {

                    }
                });
    }

    @OnItemLongClick(R.id.mListView)
    public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                   final int position, long id) {
        // The position indexes chatGroups directly, which matches the rows because the adapter's
        // getItem reads the same list.
        CustomMyDialog.hintDialog(SearchGroupListActivity.this, "" + chatGroups.get(position).getGroupName() + "\ufffd\ufffd", new CustomCallBcak() {

            @Override
            public void customCallBack(Map<String, Object> value) {
                // Only a "click" value of "success" starts the join request. Any other value
                // closes the dialog without doing anything.
                if (value.get("click").toString().equals("success")) {
                    LoadingProgress.showProgressDialog(SearchGroupListActivity.this, "");
                    chatAddGroupFriend(chatGroups.get(position).getId());
                }
            }

            @Override
            public void customCallBack() {

            }
        });
        return false;
    }

    private void chatAddGroupFriend(String groupid) {
        SendRequest.chatAddGroupFriend(SearchGroupListActivity.this, Util.getUser().getUserId(), groupid,
                new MyIAsynTask() {
                    @Override
                    public void updateUI(Map<String, String> map) {
                        if (map != null) {
                            try {
                                // The reply's "list" string is parsed into a map. Any exception,
                                // such as a missing "status" key, is swallowed, and the progress
                                // dialog is still hidden by onFinish.
                                Map<String, String> re = JsonUtil.getJosn(map.get("list"));
                                if (re.get("status").equals("true")) {
                                    Util.Toast(SearchGroupListActivity.this, "");
                                    // The activity closes only after a successful join. On
                                    // failure, the server's "msg" text is shown and the list stays
                                    // open.
                                    finish();
                                } else {
                                    Util.Toast(SearchGroupListActivity.this, re.get("msg"));
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            Util.errorNet(SearchGroupListActivity.this);
                        }
                    }

                    @Override
                    public void onFinish() {
                        LoadingProgress.hideProgressDialog();
                    }

                    @Override
                    public void error(Throwable error) {

                    }
                });
    }


    /**
     * Reads the outer chatGroups field on every call instead of keeping its own copy, so it shows
     * whatever list was last assigned.
     */
    class ChatGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chatGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return chatGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A view is inflated only when no recycled row is passed in. The name is rebound
                // on every call, so recycled rows show the right group.
                convertView = LayoutInflater.from(SearchGroupListActivity.this).inflate(R.layout.item_chat_group, null);

            }
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(chatGroups.get(position).getGroupName());
            return convertView;
        }


    }


}
