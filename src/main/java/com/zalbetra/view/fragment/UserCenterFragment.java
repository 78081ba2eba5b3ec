/*
 * Shows the user-center screen: a profile panel with login name and round avatar when a user is
 * stored, or a login/register panel when none is stored, plus entries that open other screens.
 * onCreateView inflates the layout, binds the annotated fields through ViewUtils.inject and builds
 * the avatar image options. onResume, which runs after it, reads Util.getUser() to pick the
 * visible panel and fill the profile. onclick maps clicked ids to activities and sends most
 * personal entries to UserLogin when no user is stored.
 */
package com.zalbetra.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.ui.RoundImageView;
import com.zalbetra.utils.Util;
import com.zalbetra.view.LifeActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.SettingActivity;
import com.zalbetra.view.UserLogin;
import com.zalbetra.view.UserRegister;
import com.zalbetra.view.chat.PeopleNearbyList;
import com.zalbetra.view.user.MyCourseListActivity;
import com.zalbetra.view.user.MyDownloadActivity;
import com.zalbetra.view.user.MyFriendsListActivity;
import com.zalbetra.view.user.MyPerformanceActivity;
import com.zalbetra.view.user.MyTestListActivity;
import com.zalbetra.view.user.MyWorkListActivity;
import com.zalbetra.view.user.UserMessageActivity;
import com.zalbetra.web.Web;

public class UserCenterFragment extends Fragment{
	@ViewInject(R.id.user_message_lin)
	private LinearLayout user_message_lin;
	@ViewInject(R.id.user_logo)
	private RoundImageView user_logo;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.user_center_login)
	private TextView user_center_login;
	@ViewInject(R.id.user_center_register)
	private TextView user_center_register;
	@ViewInject(R.id.user_login_state_res)
	private RelativeLayout user_login_state_res;
	/**
	 * Built in onCreateView and used by the avatar load in onResume. The head placeholder covers
	 * loading, an empty URI and a failed load, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.user_center, container,false);
		// This must run before any field below is used. It fills the @ViewInject fields from v and
		// connects onclick to the ids listed in @OnClick.
		ViewUtils.inject(this,v);
		options=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.community_image_head_ciycle)
				.showImageForEmptyUri(R.drawable.community_image_head_ciycle)
				.showImageOnFail(R.drawable.community_image_head_ciycle).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// Sizes the avatar to a square one fifth of the screen width, so a 1080-pixel-wide screen
		// gives 216 by 216.
		Util.changeViewWidthAndHeight(1,user_logo, Util.getWidth(getActivity())/5, Util.getWidth(getActivity())/5);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen refreshes the panel. INVISIBLE
		// rather than GONE keeps the space of both panels in the layout.
		if(Util.isNull(Util.getUser())){
			user_message_lin.setVisibility(View.INVISIBLE);
			user_login_state_res.setVisibility(View.VISIBLE);
		}else {
			user_name.setText(Util.getUser().getLoginName());
			// The avatar URL is Web.course_base followed by the stored photo path. options was set
			// in onCreateView, which runs before onResume.
			ImageLoader.getInstance().displayImage(Web.course_base+Util.getUser().getPhoto(), user_logo, options, Util.getImageLoadingListener());
			user_message_lin.setVisibility(View.VISIBLE);
			user_login_state_res.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Ids in this list that have no case below reach default and do nothing.
	 */
	@OnClick(value={R.id.user_center_login,2131689740,R.id.user_center_register,R.id.user_home,R.id.user_friend,R.id.setting,R.id.user_jixiao,R.id.user_zuoye,R.id.user_message_lin,R.id.ceshi_lianxi,R.id.user_download,R.id.user_fujin,R.id.user_kecheng,R.id.user_friend})
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.user_home:
			Util.ToIntent(getActivity(),LifeActivity.class);
			break;
		// Personal entries follow one pattern: with no stored user they open UserLogin instead of
		// their own screen.
		case R.id.user_message_lin:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				Util.ToIntent(getActivity(),UserMessageActivity.class);
			}
			break;
		case R.id.user_center_login:
			Util.ToIntent(getActivity(),UserLogin.class);
			break;
		case R.id.user_center_register:
			Util.ToIntent(getActivity(),UserRegister.class);
			break;
		case R.id.setting:
			Util.ToIntent(getActivity(),SettingActivity.class);
			break;
		case R.id.user_friend:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				Util.ToIntent(getActivity(),MyFriendsListActivity.class);
			}
			break;
		// Unlike the other personal entries, this one does nothing when no user is stored; it does
		// not open UserLogin.
		case R.id.user_fujin:
			if(Util.getUser()!=null){
				Util.ToIntent(getActivity(),PeopleNearbyList.class);
			}
			break;
		case R.id.user_zuoye:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				Util.ToIntent(getActivity(),MyWorkListActivity.class);
			}
			break;
		case R.id.user_kecheng:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				Util.ToIntent(getActivity(),MyCourseListActivity.class);
			}
			break;
		case R.id.user_download:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				Util.ToIntent(getActivity(),MyDownloadActivity.class);
			}
			break;
		case R.id.ceshi_lianxi:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				Util.ToIntent(getActivity(),MyTestListActivity.class);
			}
			break;
		case R.id.user_jixiao:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				Util.ToIntent(getActivity(),MyPerformanceActivity.class);
			}
			break;
		default:
			break;
		}
	}
}
