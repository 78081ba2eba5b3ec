/*
 * Shows one user's learning record for a course: summary counters, first and latest study times,
 * study days, a grid of users and a list of cells with counts. When the view is created it
 * requests the record for the current user and the static course id. The callback parses the
 * "list" JSON into a LearnRecord, then parses that record's attempts, cells and entity strings a
 * second time to fill the grid list, the cell list and the summary entity. Grid items without a
 * photo start a per-user info request, which writes the photo back into that grid record and
 * refreshes the grid adapter. The loading layout is hidden when the record request finishes.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.LearnRecord;
import com.zalbetra.bean.User;
import com.zalbetra.ui.CircularImage;
import com.zalbetra.ui.MyGridView;
import com.zalbetra.ui.MyListView;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LearningRecordFragment extends Fragment {
	/**
	 * Read only when the view is created, so it must already hold the course id by then; being
	 * static, it is shared by every instance of this fragment.
	 */
	public static String coursrId;// 课程ID

	@ViewInject(R.id.learn_day)
	private TextView learn_day;// 学习天数

	@ViewInject(R.id.near_time)
	private TextView near_time;// 最近学习时间

	@ViewInject(R.id.start_time)
	private TextView start_time;// 注册时间

	@ViewInject(R.id.fangw_count)
	private TextView fangw_count;// 访问次数

	@ViewInject(R.id.fabiao_zhuti)
	private TextView fabiao_zhuti;// 发表主题次数

	@ViewInject(R.id.course_comment)
	private TextView course_comment;// 课程评论次数

	@ViewInject(R.id.send_ziliao)
	private TextView send_ziliao;// 发送课程资料

	@ViewInject(R.id.my_friend)
	private TextView my_friend;// 我的朋友

	@ViewInject(R.id.care_my)
	private TextView care_my;// 关注我的

	@ViewInject(R.id.cell_listView)
	private MyListView listView;

	@ViewInject(R.id.huoban_gridView)
	private MyGridView gridView;

	@ViewInject(R.id.loading)
	private LinearLayout loading;

	private LearnRecord learnRecord;

	private LearnRecord entity;
	
	/**
	 * Width from Util.getWidth, used to make each grid avatar a square one fifth as wide; for
	 * example, 1080 gives 216 by 216.
	 */
	private int width;

	/**
	 * Filled from the record's attempts string and replaced as a whole when the response arrives;
	 * getUserInfo patches photos into it by position.
	 */
	private List<LearnRecord> gridViewRecords = new ArrayList<LearnRecord>();

	private List<LearnRecord> listViewRecords = new ArrayList<LearnRecord>();

	/**
	 * Kept as a field so getUserInfo can call notifyDataSetChanged after patching a photo; it
	 * stays null until the record response creates it.
	 */
	private GridViewAdapter gridViewAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.learning_record_fragment, container,
				false);
		// Injection must run before any @ViewInject field is touched, and width is set before the
		// request so it is ready when grid rows are built.
		ViewUtils.inject(this, v);
		width=Util.getWidth(getActivity());
		try {
			getCourseStudyRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	// 获取课程学习记录
	private void getCourseStudyRecord() throws Exception {
		SendRequest.getCourseStudyRecord(getActivity(),
				Util.getUser().getUserId(), coursrId, new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						// A null map or an empty "list" value both end in Util.errorNet instead of
						// filling the views.
						if (map != null) {
							if (!TextUtils.isEmpty(map.get("list"))) {
								// The payload is nested: the "list" value is an object whose
								// attempts, cells and entity fields are themselves JSON strings,
								// each parsed again below.
								learnRecord = JSONObject.parseObject(
										map.get("list"), LearnRecord.class);
								gridViewRecords = JSONArray.parseArray(
										learnRecord.getAttempts(),
										LearnRecord.class);
								listViewRecords = JSONArray.parseArray(
										learnRecord.getCells(),
										LearnRecord.class);
								// The adapters are created only after both lists are assigned,
								// because they read the list fields each time they are asked for a
								// count or a row.
								gridViewAdapter = new GridViewAdapter();
								gridView.setAdapter(gridViewAdapter);
								listView.setAdapter(new ListViewAdapter());
								entity = JSONObject.parseObject(
										learnRecord.getEntity(),
										LearnRecord.class);
								// The four counters come from the nested entity, while friends,
								// loves and study days come from the outer learnRecord.
								fangw_count.setText(entity
										.getAttempts());
								fabiao_zhuti
										.setText(entity.getBbsnum());
								course_comment
										.setText(entity
												.getCommentnum());
								send_ziliao.setText(entity
										.getUploadresnum());
								my_friend
										.setText(learnRecord.getFriends());
								care_my.setText(learnRecord
										.getLoves());
								// Both times are strings of epoch milliseconds turned into Dates
								// for Util.getYmdhms. They share one try block, so if createtime
								// is not numeric the NumberFormatException also leaves near_time
								// unset.
								try {
									start_time.setText(Util
											.getYmdhms(new Date(Long
													.parseLong(entity
															.getCreatetime()))));
									near_time.setText(Util
											.getYmdhms(new Date(Long
													.parseLong(entity
															.getUpdatetime()))));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

								// Study days are shown with a fixed two-character suffix appended.
								learn_day.setText(learnRecord.getStudyDays()
										+ "\ufffd\ufffd");
							} else {
								Util.errorNet(getActivity());
							}
						} else {
							Util.errorNet(getActivity());
						}

					}

					@Override
					public void onFinish() {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void error(Throwable throwable) {

					}
				});
	}

	/**
	 * Builds one row per cell record, showing its name and count.
	 */
	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listViewRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return listViewRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			// A new row view is inflated and injected once, and its holder is stored as the tag;
			// recycled views reuse that holder instead of looking up their children again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_learn_record_list, null);
				holder = new ListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			holder.cell_name.setText(listViewRecords.get(position)
					.getCellName());
			holder.item_count.setText(listViewRecords.get(position)
					.getCnt());
			return convertView;
		}

		class ListViewHolder {
			@ViewInject(R.id.cell_name)
			private TextView cell_name;

			@ViewInject(R.id.item_count)
			private TextView item_count;
		}

	}

	/**
	 * Builds one grid cell per attempt record, showing real name, group name and an avatar.
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_learn_record_grid, null);
				holder = new GridViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// The default head image is set first because a recycled cell may still show the
			// previous user's avatar.
			holder.userLogo.setImageResource(R.drawable.community_image_head_ciycle);
			holder.userName.setText(gridViewRecords.get(position)
					.getRealName());
			holder.groupName.setText(gridViewRecords.get(position)
					.getGroupName());
			Util.changeViewWidthAndHeight(1, holder.userLogo, width / 5,
					width / 5);
			// With no photo path, user info is fetched; on success the photo is stored in this
			// record and the grid refreshed, so the next getView for it takes the ImageLoader
			// branch, where the relative path is prefixed with Web.course_base.
			if (TextUtils.isEmpty(gridViewRecords.get(position).getPhoto())) {
				getUserInfo(gridViewRecords.get(position).getUserId(), position);
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								Web.course_base
										+ gridViewRecords.get(position)
												.getPhoto(), holder.userLogo,
								Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle),
								Util.getImageLoadingListener());
			}
			return convertView;
		}

		class GridViewHolder {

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
							gridViewRecords.get(position)
									.setPhoto(user.getPhoto());
							gridViewAdapter.notifyDataSetChanged();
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
