package com.zalbetra.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items, one view each.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	protected BaseListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<T>() : list;
	}

	/**
	 * Appends one page and redraws.
	 */
	public void setList(List<T> page) {
		list.addAll(page);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
