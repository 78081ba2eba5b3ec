package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the wheel picker's StringWheelAdapter (working replacement): the strings a
 * WheelView shows, each followed by the label.
 */
public class StringWheelAdapter {

	private final List<String> items;
	private String label = "";

	public StringWheelAdapter(Context context, List<String> items) {
		this.items = items;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public int getItemsCount() {
		return items.size();
	}

	public String getItemText(int index) {
		return items.get(index) + label;
	}
}
