/*
 * Shows two lists of users in one DragListView, one per tab, and lets the user act on entries of
 * the second list. Each tab's loader fetches its list, then getUserInfo walks that list one
 * request at a time, copying photo and group name into each entry. Only after the last entry does
 * it create a PeopleNearbyAdapter, and it attaches that adapter only if the tab is still selected.
 * The shared state field decides both which list the adapter reads and which row buttons show, so
 * it must be set before the adapter is attached. On the second tab, the row buttons call
 * userFriendDo, whose reply reloads that tab from scratch.
 */
package com.zalbetra.view.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.base.download.upload.library.upload.UploadInfo;
import com.dylan.uiparts.listview.DragListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.CourseStudy;
import com.zalbetra.bean.User;
import com.zalbetra.ui.CircularImage;
import com.zalbetra.utils.LoadingProgress;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_friends_list)
public class MyFriendsListActivity extends Activity implements DragListView.IDragListViewListener{


	@ViewInject(R.id.top_title)
	private TextView	top_title;

	
	
	@ViewInject(R.id.mListView)
	private DragListView mListView;

	/**
	 * One adapter instance serves both tabs and is replaced each time an enrichment chain
	 * finishes. Because it reads its list through state, the same object shows whichever list
	 * matches the current tab.
	 */
	private PeopleNearbyAdapter peopleNearbyAdapter;
	
	private 	List<CourseStudy> 	courseStudies 	= 	new ArrayList<>();
	private 	List<UploadInfo> 	uploadInfos		= 	new ArrayList<>();
	
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	


	@ViewInject(R.id.no_message)
	private TextView 		no_message;

	@ViewInject(R.id.no_message_re)
	private RelativeLayout 	no_message_re;
	
	
	/**
	 * Made visible only while state 1 is selected; keping_zuoye_lin plays the same part for state
	 * 2.
	 */
	@ViewInject(R.id.yiping_zuye_lin)
	private LinearLayout yiping_zuye_lin;
	
	@ViewInject(R.id.yiping_zuye)
	private TextView yiping_zuoye;
	
	
	@ViewInject(R.id.keping_zuoye_lin)
	private LinearLayout keping_zuoye_lin;
	
	@ViewInject(R.id.keping_zuoye)
	private TextView keping_zuoye;
	

	
	/**
	 * Value 1 selects friendsList and the first tab; any other value selects wantfriendsList. The
	 * adapter, the click handlers and the chain's final check all read it.
	 */
	private 	int 				 state 			= 	1;
	
	/**
	 * Filled by userMeWantList for state 1 and replaced as a whole on each load, so code must read
	 * the field each time rather than keep a reference to the list.
	 */
	private 	List<User> 			friendsList			= 	new ArrayList<>();
	
	/**
	 * Filled by userWantMeList for state 2. It is also cleared and refilled after each
	 * userFriendDo reply.
	 */
	private 	List<User> 			wantfriendsList			= 	new ArrayList<>();


	/**
	 * Taken in onCreate and used by rows for lin1's width and for avatar sides; for example, 720
	 * gives a 120 by 120 avatar.
	 */
	private int 	 	width = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout from @ContentView and fills every @ViewInject field. All view access
		// below depends on this running first.
		ViewUtils.inject(this);
		width=Util.getWidth(this);
		
		// Both pull gestures are switched off, so rows come only from the two loaders.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		
		mListView.setListener(this);
		
		mListView.setVisibility(View.VISIBLE);
		// The loading view stays up until a loader's onFinish hides it.
		loading.setVisibility(View.VISIBLE);
		no_message_re.setVisibility(View.GONE);
		
		
		
		top_title.setText("\ufffd\u04b5\u013a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		

		// The first tab (state 1) loads on start, and startPosition is still 0 from its initializer.
		userMeWantList();
		
	}

	
	
	@OnClick({R.id.yiping_zuye,R.id.keping_zuoye,R.id.top_back})
	public void onClick(View view){
		switch (view.getId())
		{
		// Each tab case sets state and resets startPosition before any load it may start.
		case R.id.yiping_zuye:
			state=1;
			startPosition = 0;
			// Both tabs are first drawn as unselected, then the chosen tab gets the swapped
			// colours and its indicator.
			changeTextColorAndBackGroundColor();
			yiping_zuye_lin.setVisibility(View.VISIBLE);
			keping_zuoye_lin.setVisibility(View.INVISIBLE);
			yiping_zuoye.setTextColor(getResources().getColor(R.color.app_background));
			yiping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			mListView.setVisibility(View.VISIBLE);
			no_message_re.setVisibility(View.GONE);
			
			// A loaded list is shown again without refetching. Otherwise the adapter, which reads
			// the list of the new state, comes off until the load sets a new one, and the load
			// restarts with startPosition already reset above.
			if(friendsList!=null&&friendsList.size()>0){
				mListView.setAdapter(peopleNearbyAdapter);
			}else{
				mListView.setAdapter(null);
				loading.setVisibility(View.VISIBLE);
				userMeWantList();
			}
			break;
			
		case R.id.keping_zuoye:
			state=2;
			startPosition = 0;
			mListView.setVisibility(View.VISIBLE);
			no_message_re.setVisibility(View.GONE);
			changeTextColorAndBackGroundColor();
			keping_zuoye_lin.setVisibility(View.VISIBLE);
			yiping_zuye_lin.setVisibility(View.INVISIBLE);
			keping_zuoye.setTextColor(getResources().getColor(R.color.app_background));
			keping_zuoye.setBackgroundColor(getResources().getColor(R.color.bg));
			mListView.setVisibility(View.VISIBLE);
			no_message_re.setVisibility(View.GONE);
			// A loaded list is shown again without refetching. Otherwise the adapter, which reads
			// the list of the new state, comes off until the load sets a new one, and the load
			// restarts with startPosition already reset above.
			if(wantfriendsList!=null&&wantfriendsList.size()>0){
				mListView.setAdapter(peopleNearbyAdapter);
			}else{
				mListView.setAdapter(null);
				loading.setVisibility(View.VISIBLE);
				userWantMeList();
			}
			break;	
		case R.id.top_back:
			finish();
			break;	
		}
		
	}
	
	
	

	/**
	 * Puts both tabs into the unselected look, with the bg colour as text and app_background as
	 * background. The caller then inverts these two colours on the selected tab.
	 */
	public void changeTextColorAndBackGroundColor(){
		keping_zuoye_lin.setVisibility(View.INVISIBLE);
		yiping_zuye_lin.setVisibility(View.INVISIBLE);
		keping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		keping_zuoye.setBackgroundColor(getResources().getColor(R.color.app_background));
		yiping_zuoye.setTextColor(getResources().getColor(R.color.bg));
		yiping_zuoye.setBackgroundColor(getResources().getColor(R.color.app_background));

	}
	

	@Override
	public void onRefresh() {

	}



	@Override
	public void onLoadMore() {

	}


	
    /**
     * Fetches the users for state 2 with the current user's id. The response's "list" value is
     * itself JSON whose own "list" entry holds the user array.
     */
    private void userWantMeList() {
        SendRequest.userWantMeList(this, Util.getUser().getUserId(), "", new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
            	
            	if(map!=null)
            	{
            		try
            		{
            			Map<String, String> josn =JsonUtil.getJosn(map.get("list"));
                    	// The field is replaced rather than filled, so the adapter sees the new
                    	// list only when it next reads wantfriendsList.
                    	wantfriendsList =JSONArray.parseArray(josn.get("list"), User.class);
                    	
                    	
                    	// An empty list makes get(startPosition) throw. This catch hands it on to the
                    	// outer catch, which shows the empty-message view.
                    	try
                    	{
                    		// Starts the chain for tab 2. Each step's onFinish requests the next
                    		// position until the list ends.
                    		getUserInfo(wantfriendsList.get(startPosition).getUserId(),startPosition,2);
                    	}catch(Exception e)
                    	{
                    		e.printStackTrace();
                    		throw e;
                    	}
                       
            		}catch(Exception e) {
            			// This branch also covers a parse failure or a missing key, which hides
            			// the list and shows the empty message.
            			mListView.setVisibility(View.GONE);
            			no_message_re.setVisibility(View.VISIBLE);
            			no_message.setText("\ufffd\ufffd\ufffd\u07ba\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc");
            			
					}
            	}else
            	{
            			mListView.setVisibility(View.GONE);
            			no_message_re.setVisibility(View.VISIBLE);
            			no_message.setText("\ufffd\ufffd\ufffd\u07ba\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc");
            	}
                
                
                
            }

            @Override
            public void onFinish() {
            	// Hides the loading view shown by onCreate or a tab switch.
            	mListView.stopRefresh();
            	loading.setVisibility(View.GONE);
            	mListView.stopLoadMore();
            }

            @Override
            public void error(Throwable error) {
            }
        });

    }
    
    /**
     * Same flow as userWantMeList, but it fills friendsList and starts the chain with tab 1.
     */
    private void userMeWantList() {
        SendRequest.userMeWantList(this, Util.getUser().getUserId(), "", new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
            	
            	if(map!=null)
            	{
            		try
            		{
            			Map<String, String> josn =JsonUtil.getJosn(map.get("list"));
                    	friendsList =JSONArray.parseArray(josn.get("list"), User.class);
                    	
                    	
                    	// An empty list makes get(startPosition) throw. This catch hands it on to the
                    	// outer catch, which shows the empty-message view.
                    	try
                    	{
                    		// The chain here is tagged tab 1, so its onFinish steps through
                    		// friendsList.
                    		getUserInfo(friendsList.get(startPosition).getUserId(),startPosition,1);
                    	}catch(Exception e)
                    	{
                    		e.printStackTrace();
                    		throw e;
                    	}
                       
            		}catch(Exception e) {
            			mListView.setVisibility(View.GONE);
            			no_message_re.setVisibility(View.VISIBLE);
            			no_message.setText("\ufffd\ufffd\ufffd\u07ba\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc");
            			
					}
            	}else
            	{
            			mListView.setVisibility(View.GONE);
            			no_message_re.setVisibility(View.VISIBLE);
            			no_message.setText("\ufffd\ufffd\ufffd\u07ba\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc");
            	}
                
                
                
            }

            @Override
            public void onFinish() {
            	mListView.stopRefresh();
            	loading.setVisibility(View.GONE);
            	mListView.stopLoadMore();
            }

            @Override
            public void error(Throwable error) {
            }
        });

    }
    
	
	/**
	 * Rows come from friendsList or wantfriendsList depending on state at the moment each method
	 * runs, so count and items always agree with the current tab.
	 */
	class PeopleNearbyAdapter extends BaseAdapter {


		public PeopleNearbyAdapter() {

		}


		
		@Override
		public int getCount() {
			if(state==1){
				return friendsList.size();
			}else{
				return wantfriendsList.size();
			}
		}
		
		
		@Override
		public Object getItem(int position)
		{
			if(state==1){
				return friendsList.get(position);
			}else{
				return wantfriendsList.get(position);
			}
		}

		@Override
		public long getItemId(int position)
		{
			// The row position serves as the id, since User is not asked for a stable key.
			return position;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A view is inflated only when none is recycled. Its Holder is injected once and
			// stored as the tag, so reused rows skip the lookups.
			if (convertView == null) 
			{
				convertView = LayoutInflater.from(getActivity()).inflate( R.layout.listitem_collection_normal, null);

				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			
			// Changes the existing layout params object of lin1 in place, setting its width to the
			// stored width.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.linn1.getLayoutParams(); 
		    linearParams.width = width;
			
			
			holder.linn1.getLayoutParams();
			
			User user = null;
			
			// Visibility is set in both branches because a recycled row keeps whatever the last
			// tab left on its buttons.
			if(state==1){
				holder.jujue.setVisibility(View.GONE);
				holder.tongyi.setVisibility(View.GONE);
				user = friendsList.get(position);
			}else{
				holder.jujue.setVisibility(View.VISIBLE);
				holder.tongyi.setVisibility(View.VISIBLE);
				user = wantfriendsList.get(position);
			}
			
			
			
			

			// The placeholder is set first so a recycled row does not show the previous user's
			// picture while the new one loads.
			holder.userLogo.setImageResource(R.drawable.community_image_head_ciycle);
			holder.userName.setText(user.getRealName());
			holder.groupName.setText(user.getGroupName());
			
			Util.changeViewWidthAndHeight(1,holder.userLogo, width/6, width/6);

			// The photo path was copied in by getUserInfo and is appended to Web.course_base.
			ImageLoader.getInstance().displayImage(Web.course_base+user.getPhoto(), holder.userLogo, Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle),
					Util.getImageLoadingListener());
			
			
			// The user is looked up again at click time by position and current state. The
			// progress dialog shown here is hidden in userFriendDo's onFinish.
			holder.tongyi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					LoadingProgress.showProgressDialog(MyFriendsListActivity.this, "\ufffd\u1f7b\ufffd\u0421\ufffd\ufffd\ufffd");
					
					User user = null;
					
					if(state==1){
						user = friendsList.get(position);
					}else{
						user = wantfriendsList.get(position);
					}
					// The tongyi button sends operate code "1".
					userFriendDo("1",user.getUserId());
				}
			});
			holder.jujue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoadingProgress.showProgressDialog(MyFriendsListActivity.this, "\ufffd\u1f7b\ufffd\u0421\ufffd\ufffd\ufffd");
					
					User user = null;
					
					if(state==1){
						user = friendsList.get(position);
					}else{
						user = wantfriendsList.get(position);
					}
					// The jujue button sends operate code "2".
					userFriendDo("2",user.getUserId());
				}
			});
			
			
			return convertView;
		}
		
		
		class Holder 
		{

			@ViewInject(R.id.user_name)
			private TextView userName ;
			
			@ViewInject(R.id.group_name)
			private TextView groupName ;
			
			@ViewInject(R.id.lin1)
			LinearLayout linn1 ;
			
			@ViewInject(R.id.user_logo)
			private CircularImage  userLogo ;


			
			@ViewInject(R.id.tongyi)
			private Button tongyi ;
			
			@ViewInject(R.id.jujue)
			private Button jujue ;
			
			
		}
		

	}
	
	/**
	 * Returns the activity as a Context, for anonymous callbacks where this would mean the
	 * callback itself.
	 */
	private Context getActivity(){
		return this;
	}
	
	
	 /**
	  * The position both list loaders start their enrichment chain at. It must be 0 before a new
	  * list is fetched, or enrichment starts part-way through the list.
	  */
	 private int startPosition=0;
	 
	/**
     *  获取用户信息
     */
    private void getUserInfo(String userId,final int position,final int tab) {
        // Fetches one user's details and copies the photo and group name into the entry at
        // position in the list of the given tab. The onFinish callback then steps to the next
        // entry, so only one request is in flight per chain.
        SendRequest.getUserInfo(getActivity(), userId, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {

                if (map != null) {
                    if (!TextUtils.isEmpty(map.get("list"))) {
                        // The "list" value here is a single object, not an array.
                        final User user = JSONArray.parseObject(map.get("list"), User.class);
                        
                        if(tab==1){
                        	// The entry is found by index in the current field, so the write lands
                        	// on whatever list the field holds when the reply arrives.
                        	friendsList.get(position).setPhoto(user.getPhoto());
                        	try {
    		                   Log.v("11------", "\ufffd\ufffd\ufffd\ufffd"+user.getGroupName());
    		                }catch(Exception e) {
    		                }
                        	friendsList.get(position).setGroupName(user.getGroupName());
                        }else{
                        	wantfriendsList.get(position).setPhoto(user.getPhoto());
    		                try {
    		                   Log.v("11------", "\ufffd\ufffd\ufffd\ufffd"+user.getGroupName());
    		                }catch(Exception e) {
    		                }
                        	wantfriendsList.get(position).setGroupName(user.getGroupName());
                        }
                        
                       
                       
                        
                        
                    } else {
                        // An empty "list" only reports a network error; stepping on is left to
                        // onFinish.
                        Util.errorNet(getActivity());
                    }
                } else {
                    Util.errorNet(getActivity());
                }
            }

            @Override
            public void onFinish() {
            	
            	// Each chain moves on from its own position, in the list of the tab it was
            	// started for, so switching tabs mid-chain leaves it on its own list.
            	final int next = position + 1;
            	
            	// The step lives in onFinish, not in updateUI, so it does not depend on which
            	// branch updateUI took.
            	if(tab==1){
            		 if(next<friendsList.size())
                     {
                     	getUserInfo(friendsList.get(next).getUserId(),next,tab);
                     }else
                     {
                     	// The adapter is only created once every user in the list has been
                     	// enriched. With 3 users, this runs after the calls for positions 0, 1 and
                     	// 2. It is shown only if its tab is still the current one.
                     	peopleNearbyAdapter = new PeopleNearbyAdapter();
                     	if(tab==state)
     	               	mListView.setAdapter(peopleNearbyAdapter);
                     }
            	}else{
            		// Same stepping as tab 1, but over wantfriendsList.
            		if(next<wantfriendsList.size())
                    {
                    	getUserInfo(wantfriendsList.get(next).getUserId(),next,tab);
                    }else
                    {
                    	peopleNearbyAdapter = new PeopleNearbyAdapter();
                    	if(tab==state)
    	               	mListView.setAdapter(peopleNearbyAdapter);
                    }
            	}
            }

            @Override
            public void error(Throwable error) {
            }
        });

    }
    
    
    /**
     * Sends the current user's id, the friend's id and the operate code. The reply decides whether
     * the state 2 list is reloaded.
     */
    private void userFriendDo(String operate,String friendUserId) {
        SendRequest.userFriendDo(this, Util.getUser().getUserId(), friendUserId, operate, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
            	
            	if(map!=null)
            	{
            		try
            		{
            			// An empty "list" leaves everything as it is, with no toast and no reload.
            			if(Util.isNull(map.get("list")))
            			{
            				
            			}else
            			{
            				Map<String, String> stringMap = JsonUtil.getJosn(map.get("list"));
            				// The success toast needs status "true", but the reload below runs for
            				// any parsed reply. A missing status throws on equals and ends in the
            				// failure toast.
            				if(stringMap.get("status").equals("true"))
            				{
            					Util.Toast(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\u0279\ufffd");
            				}
            				// Clearing first means the adapter, if asked, reports zero rows while
            				// the reload runs.
            				wantfriendsList.clear();
            				mListView.setAdapter(null);

            				// The request list is reloaded from scratch: the list stays empty
            				// until the new enrichment chain finishes and sets a new adapter.
            				state=2;
            				startPosition = 0;
            				
            				
            				userWantMeList();
            			}
            			
            		}catch(Exception e)
            		{
            			Util.Toast(getActivity(), "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
            		}
            	}else
            	{
            		// A null map is reported as a network error and the list is left untouched.
            		Util.toastNetError(getActivity());
            	}
                
                
                
            }

            @Override
            public void onFinish() {
            	// Hides the dialog opened by the row button that started this request.
            	LoadingProgress.hideProgressDialog();
            }

            @Override
            public void error(Throwable error) {
            }
        });

    }

}
