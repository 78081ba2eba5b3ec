/*
 * Groups are read straight from the caller's category list, and children from each category's
 * getCourseCategories. The lists are kept by reference, not copied, so changes show once the host
 * refreshes the list. Both group and child ids are bare positions.
 */
package com.zalbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalbetra.bean.CourseCategory;
import com.zalbetra.utils.SelectCallBcak;
import com.zalbetra.view.R;

import java.util.List;

/**
 * Course categories as groups, their sub-categories as children. The popup that shows it handles
 * the child clicks, so the callback is not used here.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CourseCategory> categories;

	public ExpandableListAdapter(Context context, List<CourseCategory> categories, SelectCallBcak selectCallBcak) {
		this.context = context;
		this.categories = categories;
	}

	/**
	 * This is the single lookup for a group's children, and it can return null for a category with
	 * no sub-list.
	 */
	private List<CourseCategory> children(int groupPosition) {
		return categories.get(groupPosition).getCourseCategories();
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CourseCategory> children = children(groupPosition);
		// A null child list counts as zero children, so the group shows but has nothing to expand.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list asks only for positions below getChildrenCount, so a group with a null list is
		// never asked for a child.
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups; for example, the first child of every group has id 0,
		// which fits hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_layout, null);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(categories.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_layout, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(children(groupPosition).get(childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list report child taps to the host's listener.
		return true;
	}
}
