/*
 * Shows the classmates of a course, each with name, group and avatar. When the view is created it
 * requests the student list for the static courseId; the response "list" is itself a JSON map
 * whose own "list" entry holds the user array, which is parsed into studyUsers and shown through a
 * new adapter. Users without a photo start a per-user info request that writes the photo back and
 * refreshes the list. The loading layout is hidden when the list request finishes.
 */
package com.zalbetra.view.course.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.User;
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

/**
 * 课堂----获取学友信息fragment
 */
public class StudyBuddyFragment extends Fragment {
	/**
	 * Static and shared by every instance; it is read when the view is created, so it must be set
	 * before then.
	 */
	public static String courseId;
	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.loading)
	private LinearLayout loading;

	/**
	 * Kept as a field so getUserInfo can notify it after a photo is filled in; it is null until
	 * the list response creates it.
	 */
	private StudyBuyyAdapter studyBuyyAdapter;

	private List<User> studyUsers = new ArrayList<User>();
	
	/**
	 * Screen width from Util.getWidth; each avatar is sized to a fifth of it, e.g. 720 gives 144
	 * by 144.
	 */
	private int width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.study_buddy_fragment, container,
				false);
		// Injection must run before the request so that listView and loading are set when the
		// callbacks use them.
		ViewUtils.inject(this, v);
		width=Util.getWidth(getActivity());
		try {
			getCourseStudyStudent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	// 获取学友信息
	private void getCourseStudyStudent() throws Exception {
		SendRequest.getCourseStudyStudent(getActivity(), "", courseId, "",
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							// A null map or an empty "list" value both end in Util.errorNet.
							if (!TextUtils.isEmpty(map.get("list"))) {
								try {
									// The list is nested twice: the outer "list" string is decoded
									// into a map by JsonUtil.getJosn, and the user array is read
									// from that map's own "list" key.
									Map<String, String> userList = JsonUtil
											.getJosn(map.get("list"));
									studyUsers = JSONArray.parseArray(
											userList.get("list"), User.class);
									studyBuyyAdapter = new StudyBuyyAdapter();
									listView.setAdapter(studyBuyyAdapter);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Util.errorNet(getActivity());
							}
						} else {
							Util.errorNet(getActivity());
						}
					}

					@Override
					public void onFinish() {
						// Runs when the request finishes, hiding the loading layout.
						loading.setVisibility(View.GONE);
					}

					@Override
					public void error(Throwable throwable) {

					}
				});
	}

	class StudyBuyyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return studyUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return studyUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_study_buddy, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The default head image is set first so a recycled row never shows the previous
			// user's avatar while a new one loads.
			holder.userLogo.setImageResource(R.drawable.community_image_head_ciycle);
			holder.userName
					.setText(studyUsers.get(position).getUserName());
			holder.groupName.setText(studyUsers.get(position)
					.getGroupName());
			// Avatar is made square at one fifth of the screen width.
			Util.changeViewWidthAndHeight(1, holder.userLogo, width / 5, width / 5);
			// An empty photo path starts a user info request; once it stores a photo and notifies
			// the adapter, the next getView for this row loads the image from Web.course_base plus
			// the path.
			if (TextUtils.isEmpty(studyUsers.get(position).getPhoto())) {
				getUserInfo(studyUsers.get(position).getUserId(), position);
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								Web.course_base
										+ studyUsers.get(position).getPhoto(),
								holder.userLogo,
								Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle),
								Util.getImageLoadingListener());
			}
			return convertView;
		}

		class Holder {

			@ViewInject(R.id.user_name)
			private TextView userName;

			@ViewInject(R.id.group_name)
			private TextView groupName;

			@ViewInject(R.id.user_logo)
			private CircularImage userLogo;
		}
	}

	// 获取用户信息
	private void getUserInfo(final String userId, final int position) {
		SendRequest.getUserInfo(getActivity(), userId, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					if (!TextUtils.isEmpty(map.get("list"))) {
						User user = JSONArray.parseObject(map.get("list"),
								User.class);
						if (!TextUtils.isEmpty(user.getPhoto())) {
							studyUsers.get(position).setPhoto(user.getPhoto());
							studyBuyyAdapter.notifyDataSetChanged();
						}
					} else {
						Util.errorNet(getActivity());
					}
				} else {
					Util.errorNet(getActivity());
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
}
