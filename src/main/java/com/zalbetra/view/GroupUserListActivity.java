/*
 * Shows the members of one chat group and offers rename, delete and group chat. The group arrives
 * as JSON in the "message" extra, and onCreate requests its member list. Member details are then
 * fetched one at a time through getUserInfo, each reply filling in that member's photo and group
 * name. Only after the last request does onFinish attach the adapter. The shared count field
 * tracks which member is being fetched, so these requests must run in sequence.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.ChatGroup;
import com.zalbetra.bean.User;
import com.zalbetra.ui.ActionItem;
import com.zalbetra.ui.CircularImage;
import com.zalbetra.ui.CustomProgress;
import com.zalbetra.ui.TitlePopup;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.SelectCallBcak;
import com.zalbetra.utils.Util;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_group_user_list)
public class GroupUserListActivity extends Activity implements SelectCallBcak {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.right_type)
	private ImageView right_image;
	@ViewInject(R.id.listView1)
	private ListView listView;
	/**
	 * Hidden when the member query ends, when starting the detail chain throws, or when the last
	 * detail request finishes.
	 */
	@ViewInject(R.id.loading)
	private LinearLayout lading;
	private TitlePopup titlePopup;// 右上角弹出框
	/**
	 * Screen width in pixels, used to size each row's avatar to a sixth of it.
	 */
	private int width;
	private List<User> friendsList = new ArrayList<User>();// 好友数据
	private ChatGroup chatGroup;
	private String groupId;
	private PeopleNearbyAdapter peopleNearbyAdapter;
	/**
	 * Position of the member whose details are being fetched. It starts at 0 and is never reset,
	 * so the detail chain runs once per activity instance.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		width = Util.getWidth(this);
		right_image.setVisibility(View.VISIBLE);
		// The extra must hold a ChatGroup JSON object; its id becomes groupId for the member query
		// and for deletion.
		chatGroup=JSONObject.parseObject(getIntent().getStringExtra("message"),ChatGroup.class);
		top_title.setText(chatGroup.getGroupName());
		groupId =chatGroup.getId();
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "\ufffd\u07b8\ufffd\ufffd\ufffd\u03e2", R.drawable.add_contact));
		// The second popup entry is added only when the user from Util.getUser() has the group's
		// userId, so position 1 exists only for that user.
		if(Util.getUser().getUserId().equals(chatGroup.getUserId()))
			titlePopup.addAction(new ActionItem(this, "\ufffd\ufffd\u0262\u023a\ufffd\ufffd", R.drawable.add_contact));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions follow the order of addAction: 0 is the rename entry, and 1 is the
				// entry added for the owner.
				switch (position) {
				case 0:
					showUpdateGroupDialog(chatGroup.getId(),chatGroup.getGroupName());
					break;
				case 1:
					chatDeleteGroup();
					break;

				default:
					break;
				}
			}
		});
		chatQueryGroupFriend();
	}

	@OnClick({ R.id.top_back, R.id.right_type ,R.id.to_chat })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.to_chat:
			// The chat id is the group's userId followed by its id, so userId "u1" and id "g7"
			// give "u1g7".
			RongIM.getInstance().startGroupChat(this,chatGroup.getUserId()+chatGroup.getId(),chatGroup.getGroupName());
			break;
		case R.id.right_type:
			titlePopup.show(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBack() {

	}

	public void chatQueryGroupFriend() {
		SendRequest.chatQueryGroupFriend(this, groupId, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if(map!=null){
					if(!TextUtils.isEmpty(map.get("list")))
					{
						// With an empty array, get(0) throws, the catch only hides the loading
						// panel, and no adapter is ever set.
						friendsList=JSONArray.parseArray(map.get("list"),User.class);
						try{
							getUserInfo(friendsList.get(count).getUserId(),count);
						}catch(Exception e){
							lading.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}else
						Util.errorNet(getActivity());
				}else
					Util.errorNet(getActivity());
			}

			@Override
			public void onFinish() {
				lading.setVisibility(View.GONE);
			}

			@Override
			public void error(Throwable msg) {

			}

		});
	}

	/**
	 * Rows read friendsList directly, so it must be fully filled before this adapter is created in
	 * getUserInfo's final onFinish.
	 */
	class PeopleNearbyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_people_nearby, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The default head is set first, so a reused row does not keep the previous member's
			// photo while the new one loads.
			holder.userLogo.setImageResource(R.drawable.community_image_head_ciycle);
			holder.userName.setText(friendsList.get(position).getRealName());
			holder.groupName.setText(friendsList.get(position).getGroupName());
			// The avatar becomes a square of width/6, for example 180 by 180 on a screen 1080
			// pixels wide.
			Util.changeViewWidthAndHeight(1, holder.userLogo, width / 6, width / 6);
			// The photo path copied in by getUserInfo is appended to Web.course_base to form the
			// image address.
			ImageLoader.getInstance().displayImage(Web.course_base + friendsList.get(position).getPhoto(),
					holder.userLogo,
					Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle),
					Util.getImageLoadingListener());
			holder.add_friend.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			return convertView;
		}

		/**
		 * ViewUtils.inject binds these fields against the inflated row, and the holder is stored
		 * as the row's tag for reuse.
		 */
		class Holder {
			@ViewInject(R.id.user_logo)
			private CircularImage userLogo;
			@ViewInject(R.id.user_name)
			private TextView userName;
			@ViewInject(R.id.add_friend)
			private TextView add_friend;
			@ViewInject(R.id.group_name)
			private TextView groupName;

		}

	}

	private void getUserInfo(String userId, final int position) {
		SendRequest.getUserInfo(getActivity(), userId, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					if (!TextUtils.isEmpty(map.get("list"))) {
						// The "list" field is a single JSON object. Only its photo and group name
						// are copied onto the entry already at this position.
						User user = JSONArray.parseObject(map.get("list"), User.class);
						friendsList.get(position).setPhoto(user.getPhoto());
						try{
							Log.v("11------","\ufffd\ufffd\ufffd\ufffd"+user.getGroupName());
							}catch(Exception e){
								lading.setVisibility(View.GONE);
							}
						friendsList.get(position).setGroupName(user.getGroupName());
					} else
						Util.errorNet(getActivity());
				} else
					Util.errorNet(getActivity());
			}

			@Override
			public void onFinish() {
				// 依次加载下一个成员的信息，全部完成后显示列表
				count = count + 1;
				// Because the chain advances here rather than in updateUI, a reply without data
				// leaves that member unfilled but does not stop it. With three members, requests
				// go to positions 0, 1 and 2; count then reaches 3 and the list is shown.
				if (count < friendsList.size())
					getUserInfo(friendsList.get(count).getUserId(), count);
				else {
					peopleNearbyAdapter = new PeopleNearbyAdapter();
					listView.setAdapter(peopleNearbyAdapter);
					lading.setVisibility(View.GONE);
				}
			}

			@Override
			public void error(Throwable msg) {

			}

		});

	}

	@Override
	public void callBack(Map<String, Object> groupMap) {

	}

	/**
	 * Returns the activity itself so anonymous listeners and the inner adapter can use it as a
	 * Context.
	 */
	public Context getActivity() {
		return this;
	}

	/**
	 * Opens a dialog prefilled with the current name. Confirming with a non-blank trimmed name
	 * shows a progress dialog, sends chatUpdateGroup and closes the dialog. A blank name only
	 * shows a toast and leaves the dialog open.
	 */
	private void showUpdateGroupDialog(final String id,final String gname) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog_add_group, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = width * 4 / 5; // 窗口宽度设为屏幕宽度的4/5
		dialog.getWindow().setAttributes(p); // 设置生效
		dialog.getWindow().setContentView(layout);
		final EditText name = (EditText) layout.findViewById(R.id.name);
		name.setText(gname);
		layout.findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(name.getText().toString().trim()))
					Util.Toast(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u023a\ufffd\ufffd\ufffd\ufffd\ufffd");
				else {
					CustomProgress.showProgressDialog(getActivity(), "\ufffd\u07b8\ufffd\ufffd\u0421\ufffd\ufffd\ufffd");
					chatUpdateGroup(name.getText().toString().trim(), id);
					dialog.dismiss();
				}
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
	 * 修改群组名称
	 */
	public void chatUpdateGroup(final String name, final String id) {
		// The title takes the new name only when the reply's status is "true".
		SendRequest.chatUpdateGroup(getActivity(), id, name, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					try {
						// The "list" field holds a JSON object whose "msg" is toasted whatever the
						// status. A parse failure lands in the catch and reports a network error.
						Map<String, String> result = JsonUtil.getJosn(map.get("list"));
						Util.Toast(getActivity(), result.get("msg"));
						if ("true".equals(result.get("status")))
							top_title.setText(name);
					} catch (Exception e) {
						Util.errorNet(getActivity());
						e.printStackTrace();
					}

				} else
					Util.errorNet(getActivity());
			}

			@Override
			public void error(Throwable msg) {

			}

			@Override
			public void onFinish() {
				// Closes the progress dialog opened by the rename dialog's confirm button.
				CustomProgress.hideProgressDialog();
			}
		});
	}

	/**
	 * 删除群组
	 */
	private void chatDeleteGroup() {
		SendRequest.chatDeleteGroup(this, Util.getUser().getUserId(), groupId,
				new MyIAsynTask() {
					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							try {
								Map<String, String> result = JsonUtil.getJosn(map.get("list"));
								// A missing status throws inside the try and is only logged. On
								// "true" the screen finishes and the server's message is toasted.
								if (result.get("status").equals("true")) {
									finish();
									Util.Toast(getActivity(), result.get("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void error(Throwable msg) {

					}

					@Override
					public void onFinish() {
						
					}
				});
	}
}
