/*
 * Lists users fetched from the server, showing each one's name, group and photo along with a
 * button that sends an add-friend request. Opening the screen starts LocationService and loads the
 * list once. A row whose user has no photo triggers a per-user info request, which fills in the
 * photo and group name at that list position and refreshes the list. A shared loading overlay
 * stays visible until the list load finishes and is shown again while an add-friend request is in
 * flight.
 */
package com.zalbetra.view.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.User;
import com.zalbetra.service.LocationService;
import com.zalbetra.ui.CircularImage;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_nearby_people)
public class PeopleNearbyList extends Activity {

	@ViewInject(R.id.top_back)
	private ImageView top_back;
	@ViewInject(R.id.right_type)
	private ImageView right_type;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.listView1)
	private ListView listView;
	/*
	 * 加载进度条布局
	 */
	@ViewInject(R.id.loading)
	private LinearLayout lading;
	/*
	 * 提示文字
	 */
	@ViewInject(R.id.c_tv_loadingmsg)
	private TextView c_tv_loadingmsg;

	/**
	 * Screen width in pixels, read once in onCreate; avatars are sized to a fifth of it.
	 */
	private int width;

	/**
	 * The adapter reads this field directly, so replacing this list before setting a new adapter
	 * is what changes the rows.
	 */
	private List<User> usersList = new ArrayList<User>();
	private PeopleNearbyAdapter peopleNearbyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// right_type stays hidden even though an icon is set on it.
		right_type.setVisibility(View.GONE);
		top_back.setVisibility(View.VISIBLE);
		right_type.setImageResource(R.drawable.search_user);
		top_title.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

		width = Util.getWidth(this);
		startService(new Intent(this, LocationService.class));

		chatQueryUser();
	}

	@OnClick({ R.id.top_back })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	/**
	 * 获取用户列表
	 */
	public void chatQueryUser() {
		SendRequest.chatQueryUser(this, "1",
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							// A non-empty list replaces usersList and a fresh adapter is attached;
							// a null map or an empty list shows the network error instead.
							if (!TextUtils.isEmpty(map.get("list"))) {
								usersList = JSONArray.parseArray(
										map.get("list"), User.class);
								peopleNearbyAdapter = new PeopleNearbyAdapter();
								listView.setAdapter(peopleNearbyAdapter);
							} else {
								Util.errorNet(PeopleNearbyList.this);
							}
						} else {
							Util.errorNet(PeopleNearbyList.this);
						}
					}

					@Override
					public void onFinish() {
						// Runs whether the load succeeded or not, hiding the overlay shown while
						// loading.
						lading.setVisibility(View.GONE);
					}

					@Override
					public void error(Throwable throwable) {

					}
				});
	}

	/**
	 * 获取用户头像
	 * @param userID
	 */
	private void getUserInfo(String userID,final int position) {
		// position must still index the same user in usersList when the reply arrives, because the
		// result is written back by index rather than by id.
		SendRequest.getUserInfo(this, userID,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							if (!TextUtils.isEmpty(map.get("list"))) {
								User user = JSONArray.parseObject(
										map.get("list"), User.class);
								// The photo and group name are copied onto the list entry, so
								// later getView calls use them instead of requesting again.
								usersList.get(position).setPhoto(user.getPhoto());
								try {
									Log.v("11------", "\ufffd\ufffd\ufffd\ufffd"+user.getGroupName());
								} catch (Exception e) {
								}
								usersList.get(position).setGroupName(user.getGroupName());
								// an empty photo would send getView back here, over and over
								if (!TextUtils.isEmpty(user.getPhoto()))
									peopleNearbyAdapter.notifyDataSetChanged();
							} else {
								Util.errorNet(PeopleNearbyList.this);
							}
						} else {
							Util.errorNet(PeopleNearbyList.this);
						}
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void error(Throwable throwable) {

					}
				});
	}

	public void chatAddUser(String allUser) {
		// Sends the logged-in user's id with the target id, so Util.getUser() must hold a user.
		SendRequest.chatAddUser(this, Util.getUser().getUserId(), allUser,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							if (!TextUtils.isEmpty(map.get("list"))) {
								try {
									Map<String, String> result = JsonUtil
											.getJosn(map.get("list"));
									// The server's "msg" text is shown as is; a parse failure
									// shows a generic toast instead.
									Toast.makeText(PeopleNearbyList.this, result.get("msg"), Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
									Util.Toast(PeopleNearbyList.this, "");
								}
							} else {
								Util.errorNet(PeopleNearbyList.this);
							}
						} else {
							Util.errorNet(PeopleNearbyList.this);
						}
					}

					@Override
					public void onFinish() {
						// Hides the overlay that the add_friend click made visible.
						lading.setVisibility(View.GONE);
					}

					@Override
					public void error(Throwable throwable) {

					}
				});
	}

	class PeopleNearbyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return usersList.size();
		}

		@Override
		public Object getItem(int position) {
			return usersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows reuse the Holder stored in the tag, so injection runs once per
			// inflated view.
			if (convertView == null) {
				convertView = LayoutInflater.from(PeopleNearbyList.this).inflate(
						R.layout.item_people_nearby, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The logo is reset to the placeholder first, so a recycled row does not show the
			// previous user's photo while the new one loads or is fetched.
			holder.userLogo.setImageResource(R.drawable.community_image_head_ciycle);
			holder.userName.setText(usersList.get(position).getRealName());
			holder.groupName.setText(usersList.get(position).getGroupName());
			// The avatar is a square of width/5, e.g. 216 px on a 1080 px wide screen.
			Util.changeViewWidthAndHeight(1, holder.userLogo,
					width / 5, width / 5);
			if(TextUtils.isEmpty(usersList.get(position).getPhoto())){
				getUserInfo(usersList.get(position).getUserId(),position);
			}else {
				// Photo values are relative paths joined to Web.course_base.
				ImageLoader.getInstance().displayImage(
						Web.course_base + usersList.get(position).getPhoto(),
						holder.userLogo,
						Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle),
						Util.getImageLoadingListener());
			}
			// The listener is set on every bind, so a recycled row always captures its current
			// position rather than the one it was first built for.
			holder.add_friend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The overlay stays up until chatAddUser's onFinish hides it.
					c_tv_loadingmsg.setText("");
					lading.setVisibility(View.VISIBLE);
					chatAddUser(usersList.get(position).getUserId());
				}
			});

			return convertView;
		}

		class Holder {
			@ViewInject(R.id.user_logo)
			private CircularImage userLogo;
			@ViewInject(R.id.user_name)
			private TextView userName;
			@ViewInject(R.id.group_name)
			private TextView groupName;
			@ViewInject(R.id.add_friend)
			private TextView add_friend;
		}
	}
}
