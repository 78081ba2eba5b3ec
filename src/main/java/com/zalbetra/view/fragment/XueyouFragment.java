/*
 * Shows two tabs over one list: groups owned by the current user, and the user's friends with
 * their photo and group name. Clicking keping_zuoye or yiping_zuye restyles both tabs through
 * changeTextColorAndBackGroundColor, shows the loading view and starts chatQueryGroup or
 * chatQueryFriend. The visibility of keping_zuoye_lin records the selected tab, and onResume
 * reloads whichever tab it shows. Each load replaces the chatGroups or friendsList field, and the
 * two inner adapters read those fields directly. The friend load then chains getUserInfo calls
 * through the shared count cursor before setting its adapter. The add-group dialog posts a new
 * group and then reloads the group list.
 */
package com.zalbetra.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.ChatGroup;
import com.zalbetra.bean.User;
import com.zalbetra.ui.CircularImage;
import com.zalbetra.ui.CustomProgress;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.SelectCallBcak;
import com.zalbetra.utils.Util;
import com.zalbetra.view.GroupUserListActivity;
import com.zalbetra.view.R;
import com.zalbetra.view.UserLogin;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XueyouFragment extends Fragment{
	@ViewInject(R.id.listView1)
	private ListView listView;
	@ViewInject(R.id.right_text)
	private TextView right_text;
	@ViewInject(R.id.search_type1)
	private ImageView search_type;
	@ViewInject(R.id.keping_zuoye)
	private TextView keping_zuoye;
	@ViewInject(R.id.keping_zuoye_lin)
	private LinearLayout keping_zuoye_lin;
	@ViewInject(R.id.yiping_zuye)
	private TextView yiping_zuoye;
	@ViewInject(R.id.yiping_zuye_lin)
	private LinearLayout yiping_zuye_lin;
	@ViewInject(R.id.top_back)
	private ImageView top_back;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.loading)
	private LinearLayout lading;
	private PeopleNearbyAdapter peopleNearbyAdapter;
	private int showState=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.xueyou_fragment, container,false);
		ViewUtils.inject(this,v);
		right_text.setText("\ufffd\ufffd\ufffd\ufffd");
		top_back.setVisibility(View.GONE);
		// Stored here for the friend rows, which size each avatar to width/6.
		width = Util.getWidth(getActivity());
		top_title.setText("\u0467\ufffd\ufffd");
		// The view is still returned after this redirect. Any later request that calls
		// Util.getUser().getUserId() needs a stored user.
		if(Util.getUser()==null){
			Util.ToIntent(getActivity(), UserLogin.class);
		}
		return v;
	}
	/**
	 * Returns both tabs to the unselected look. Callers must call this first and then highlight
	 * one tab; in the other order, this reset would undo the highlight.
	 */
	public void changeTextColorAndBackGroundColor(){
		keping_zuoye_lin.setVisibility(View.INVISIBLE);
		yiping_zuye_lin.setVisibility(View.INVISIBLE);
		keping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		keping_zuoye.setBackgroundColor(getResources().getColor(R.color.app_background));
		yiping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		yiping_zuoye.setBackgroundColor(getResources().getColor(R.color.app_background));
	}
	@OnClick(value={R.id.yiping_zuye,R.id.keping_zuoye,R.id.right_text,R.id.search_type1})
	public void onclick(View view){ 
		switch (view.getId()) {
		
		case R.id.right_text:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				showAddGroupDailog();
			}
			break;
		case R.id.search_type1:
			if(Util.getUser()==null){
				Util.ToIntent(getActivity(),UserLogin.class);
			}else {
				Util.ToIntent(getActivity(),SearchGroupListActivity.class);
			}
			
			break;
		case R.id.keping_zuoye:
			changeTextColorAndBackGroundColor();
			keping_zuoye_lin.setVisibility(View.VISIBLE); 
			yiping_zuye_lin.setVisibility(View.INVISIBLE);
			keping_zuoye.setTextColor(getResources().getColor(R.color.app_background));
			right_text.setVisibility(View.VISIBLE);
			search_type.setVisibility(View.VISIBLE);
			// The loader appears only if the call returns without throwing. With no stored user,
			// getUser().getUserId() throws, and the catch leaves the loader hidden.
			try {
				chatQueryGroup();
				lading.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			// This sits outside the try, so the selected background is applied even when the
			// request call throws.
			keping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			break;
		case R.id.yiping_zuye:
			// The add-group text and the search icon belong to the group tab only, so the friend
			// tab hides them.
			right_text.setVisibility(View.GONE);
			search_type.setVisibility(View.GONE);
			changeTextColorAndBackGroundColor();
			yiping_zuye_lin.setVisibility(View.VISIBLE);
			keping_zuoye_lin.setVisibility(View.INVISIBLE);
			yiping_zuoye.setTextColor(getResources().getColor(R.color.app_background));
			yiping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			try {
				chatQueryFriend();
				lading.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			break;
		default:
			break;
		}
	}
	
	
	
	private List<User> friendsList=new ArrayList<User>();
	private List<ChatGroup> chatGroups=new ArrayList<ChatGroup>();
	@Override
	public void onResume() {
		super.onResume();
		// The highlighted tab's list reloads on every resume, but only with a stored user, since
		// both requests dereference it.
		if(Util.getUser()!=null ){
			// Any visibility other than VISIBLE on the group underline reloads friends.
			if(keping_zuoye_lin.getVisibility()==View.VISIBLE){
				chatQueryGroup();
			}else {
				chatQueryFriend();
			}
		}
		
	}
	/**
	 * This fetches the friend list, then fills in each friend's photo and group name with one
	 * getUserInfo() request per friend, in order. The list appears only after the last request
	 * finishes. With an empty array, get(0) throws and is caught, so no detail request starts and
	 * the empty list is shown at once.
	 */
	public void chatQueryFriend(){
		SendRequest.chatQueryFriend(getActivity(), Util.getUser().getUserId(), new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if(map!=null){
					
					// A missing or empty "list" is handled the same way as no response: an error
					// is reported and the loader is hidden.
					if(!TextUtils.isEmpty(map.get("list"))){
						// Replacing friendsList here is what lets an older detail chain notice at
						// its identity check that it is stale. count restarts at 0 so the new
						// chain begins with the first friend.
						friendsList=JSONArray.parseArray(map.get("list"),User.class);
						count=0;
						try {
							getUserInfo(friendsList.get(count).getUserId(),count);
						} catch (Exception e) {
							e.printStackTrace();
							peopleNearbyAdapter=new PeopleNearbyAdapter();
							listView.setAdapter(peopleNearbyAdapter);
							lading.setVisibility(View.GONE);
						}
					}else{
						Util.errorNet(getActivity());
						lading.setVisibility(View.GONE);
					}
				}else{
					Util.errorNet(getActivity());
					lading.setVisibility(View.GONE);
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
	/**
	 * Shared cursor of the friend-detail chain. Each onFinish moves it forward one entry.
	 */
	private int count=0;
	/**
	 * position indexes friendsList. The response overwrites only photo and group name on that
	 * entry. A chain whose list a newer friend load has replaced stops there.
	 */
	private void getUserInfo(String userId,final int position){
		// Capturing the list reference makes the response patch the list this request was started
		// for. The same reference is compared against friendsList in onFinish.
		final List<User> users=friendsList;
		SendRequest.getUserInfo(getActivity(), userId, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if(map!=null){
					if(!TextUtils.isEmpty(map.get("list"))){
						User user=JSONArray.parseObject(map.get("list"),User.class);
						// updateUI only patches the entry. The chain moves on only through
						// onFinish below.
						users.get(position).setPhoto(user.getPhoto());
						try {
							Log.v("11------", "\ufffd\ufffd\ufffd\ufffd"+user.getGroupName());
						} catch (Exception e) {
						}
						users.get(position).setGroupName(user.getGroupName());
					}else{
						Util.errorNet(getActivity());
					}
				}else{
					Util.errorNet(getActivity());
				}
		
			}
		
			@Override
			public void onFinish() {
				if(users!=friendsList){
					return;
				}
				// Load the friends' details one after another, then show the list
				count++;
				// With 3 friends, requests run for indices 0, 1 and 2. After the third finishes,
				// count is 3, which is not below 3, so the adapter is set and the loader hidden.
				if(count<friendsList.size()){
					getUserInfo(friendsList.get(count).getUserId(),count);
				}else {
					peopleNearbyAdapter=new PeopleNearbyAdapter();
					listView.setAdapter(peopleNearbyAdapter);
					lading.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void error(Throwable throwable) {
				
			}
		});
	
	}
	public void chatQueryGroup(){
		SendRequest.chatQueryGroup(getActivity(), Util.getUser().getUserId(), new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if(map!=null){
					if(!TextUtils.isEmpty(map.get("list"))){
						chatGroups=JSONArray.parseArray(map.get("list"),ChatGroup.class);
						// Keeps only groups whose userId equals the current user's. After each
						// removal, i-- makes the loop look again at the element that shifted into
						// slot i. For [other, mine], removing other at i=0 moves mine to 0, and i
						// goes to -1 and then back to 0, so mine is still checked.
						for(int i=0;i<chatGroups.size();i++){
							if(!chatGroups.get(i).getUserId().equals(Util.getUser().getUserId())){
								chatGroups.remove(i);
								i--;
							}
						}
						// A new adapter is set for each load. It reads the chatGroups field that
						// was just filtered.
						listView.setAdapter(new ChatGroupAdapter());
					}else{
						Util.errorNet(getActivity());
					}
				}else{
					Util.errorNet(getActivity());
				}
			};
			@Override
			public void onFinish() {
				// Hides the loader whatever updateUI found, including an error response.
				lading.setVisibility(View.GONE);
			}
			
			@Override
			public void error(Throwable throwable) {
				
			}
		});
	}
	
	/**
	 * Opens a dialog for naming a new group. The dialog is shown before its window is sized to
	 * four fifths of the screen width, so 1080 pixels gives 864. Its content is set after that.
	 */
	private void showAddGroupDailog(){
		LinearLayout layout=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_group, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		@SuppressWarnings("deprecation")
		int width = dm.widthPixels;
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = width * 4 / 5 ;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		final EditText name=(EditText) layout.findViewById(R.id.name);
		layout.findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed first. A blank name shows a toast and leaves the dialog
				// open.
				if(TextUtils.isEmpty(name.getText().toString().trim())){
					Util.Toast(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u023a\ufffd\ufffd\ufffd\ufffd\ufffd");
				}else {
					// The progress dialog opened here is hidden in chatAddGroup's onFinish.
					CustomProgress.showProgressDialog(getActivity(), "\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd\ufffd");
					chatAddGroup(name.getText().toString().trim());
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
	 * Posts the new group name, then shows the "msg" value from the parsed "list" as a toast. A
	 * parse failure is only printed. onFinish hides the progress dialog and reloads the groups, so
	 * a new group owned by the user appears in the list.
	 */
	public void chatAddGroup(String name){
		SendRequest.chatAddGroup(getActivity(), Util.getUser().getUserId(),name, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if(map!=null){
					try {
						Map<String, String> mapMessage=JsonUtil.getJosn(map.get("list"));
						Util.Toast(getActivity(),mapMessage.get("msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFinish() {
				CustomProgress.hideProgressDialog();
				chatQueryGroup();
			}
			
			@Override
			public void error(Throwable throwable) {
				
			}
		});
	}
	/**
	 * Reads friendsList on every call, so it always shows whatever list the field holds at that
	 * moment.
	 */
	class PeopleNearbyAdapter extends BaseAdapter{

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
			// A recycled row reuses the Holder stored in its tag, so the row's views are looked up
			// only once.
			Holder holder = null;
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_people_nearby, null);
				holder=new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else {
				holder=(Holder) convertView.getTag();
			}
			// Resets to the placeholder before loading, so a recycled row does not keep the
			// previous friend's photo while the new one loads.
			holder.userLogo.setImageResource(R.drawable.community_image_head_ciycle);
			holder.userName.setText(friendsList.get(position).getRealName());
			holder.groupName.setText(friendsList.get(position).getGroupName());
			// With width 1080, each avatar is 180 by 180.
			Util.changeViewWidthAndHeight(1,holder.userLogo, width/6, width/6);
			ImageLoader.getInstance().displayImage(Web.course_base+friendsList.get(position).getPhoto(), holder.userLogo,Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle), Util.getImageLoadingListener());
			holder.add_friend.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When Util.login is true, the chat opens at once. Otherwise the IM kit is
					// first set up with the stored user's fax value; the no-argument callBack then
					// opens the chat, and the map variant does nothing.
					if(Util.login){
						Util.toChat(friendsList.get(position).getUserId(), friendsList.get(position).getRealName(), getActivity());
					}else {
						Util.initImKit(Util.getUser().getFax(), getActivity(),new SelectCallBcak() {
							
							@Override
							public void callBack(Map<String, Object> map) {
								
							}
							
							@Override
							public void callBack() {
								Util.toChat(friendsList.get(position).getUserId(), friendsList.get(position).getRealName(), getActivity());
							}
						});
					}
					
				}
			});
			return convertView;
		}
		
		class Holder{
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
	private int width;
	/**
	 * Lists the groups in chatGroups by name. It has no holder, so each getView call looks up the
	 * name view again.
	 */
	class ChatGroupAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_group, null);
			}
			TextView name=(TextView) convertView.findViewById(R.id.name);
			name.setText(chatGroups.get(position).getGroupName());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),GroupUserListActivity.class);
					// The chosen group is passed to GroupUserListActivity as a JSON string under
					// the "message" extra.
					intent.putExtra("message",JSONObject.toJSONString(chatGroups.get(position)));
					getActivity().startActivity(intent);;
				}
			});
			return convertView;
		}
		
	}
}
