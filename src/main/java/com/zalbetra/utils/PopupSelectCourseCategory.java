/*
 * Shows a full-screen popup that lists course categories in an expandable list, dropped down from
 * a given anchor view and titled by the caller. Views come from the inflated layout through
 * annotation injection into Holder, and the adapter receives the category list and the callback.
 * When state is 1, picking a child reports it through the callback and closes the popup. The back
 * button closes it in any state, through the single instance stored by showPopup and cleared by
 * hidePopup.
 */
package com.zalbetra.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.adapter.ExpandableListAdapter;
import com.zalbetra.bean.CourseCategory;
import com.zalbetra.view.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupSelectCourseCategory extends PopupWindow {
	/**
	 * Set by showPopup and cleared by hidePopup; the back button and a state-1 child pick both
	 * close the popup through this reference, so a popup built directly with the constructor is
	 * not closed by them.
	 */
	private static PopupSelectCourseCategory shownPopup = null;
	private List<CourseCategory> trades;
	private SelectCallBcak selectCallBcak;
	private Context context;
	/**
	 * Selects the child-click behaviour; only 1 has an action, and any other value leaves child
	 * clicks with no callback.
	 */
	private int state;
	
	class Holder{
		@ViewInject(R.id.top_back)
		private ImageView top_back;
		@ViewInject(R.id.top_title)
		private TextView title;
		@ViewInject(R.id.list)
		private ExpandableListView list;
	}
	private Holder holder = null;
	private ExpandableListAdapter adapter;
	
	public PopupSelectCourseCategory(final Context context,final List<CourseCategory> trades,final SelectCallBcak selectCallBcak,View view,int state,String title) {
		super(context);
		View contentView=LayoutInflater.from(context).inflate(R.layout.popup_select_trade, null);
		this.trades = trades;
		this.context = context;
		this.selectCallBcak = selectCallBcak;
		this.state = state;
		holder = new Holder();
		// Injection must run before holder.title, holder.list and holder.top_back are used below.
		ViewUtils.inject(holder,contentView);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(false);
		setContentView(contentView);
		// Shown before its title and adapter are set, so the popup appears as soon as it is
		// constructed.
		showAsDropDown(view,0,0);
		holder.title.setText(title);
		adapter = new ExpandableListAdapter(context, trades, selectCallBcak);
		holder.list.setAdapter(adapter);
		//返回false，保留分组默认的展开/收起行为
		holder.list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});
		holder.top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupSelectCourseCategory.hidePopup();
			}
		});
		holder.list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				//state为1时把选中的子分类回调出去并关闭弹窗
				switch (PopupSelectCourseCategory.this.state) {
				case 1:
					// Example: a tap on group 2, child 0 reports
					// trades.get(2).getCourseCategories().get(0) under "obj" and 1 under "type".
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("obj", trades.get(groupPosition).getCourseCategories().get(childPosition));
					map.put("type", PopupSelectCourseCategory.this.state);
					selectCallBcak.callBack(map);
					PopupSelectCourseCategory.hidePopup();
					break;

				default:
					break;
				}
				// Returning false marks the child click as not consumed by this listener.
				return false;
			}
		});
	}
	
	/**
	 * Returns this without using the message.
	 */
	public PopupSelectCourseCategory setMessage(String strMessage) {
		return this;
	}
	
	public static void showPopup(Context context,List<CourseCategory> list,SelectCallBcak selectCallBcak,View view,int state,String title) {
		// Each call builds and shows a new popup and replaces the stored reference with it.
		shownPopup = new PopupSelectCourseCategory(context,list,selectCallBcak,view,state,title);
	}

	public static void hidePopup() {
		if (shownPopup != null) {
			shownPopup.dismiss();
			shownPopup = null;
		}
	}

}
