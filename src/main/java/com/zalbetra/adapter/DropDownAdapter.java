package com.zalbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbetra.view.R;

import java.util.List;

/**
 * One string per row of a drop-down list; the caller handles the taps.
 */
public class DropDownAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public DropDownAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_numbers, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(list.get(position));
		return convertView;
	}
}
