/*
 * Rows reuse the recycled view and only replace the text of its name TextView; no holder is kept,
 * so the lookup runs on every bind.
 */
package com.zalbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbetra.view.R;

import java.util.List;

/**
 * One string per row of a drop-down list; the caller handles the taps.
 */
public class DropDownAdapter extends BaseListAdapter<String> {

	/**
	 * BaseListAdapter turns a null list into an empty one.
	 */
	public DropDownAdapter(Context context, List<String> list) {
		super(context, list);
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
