/*
 * Menu rows are made in code, one TextView per addAction, and added to the inflated container. A
 * tap on a row dismisses the popup and then reports the row through OnItemOnClickListener. Each
 * row keeps the index it had when it was added, so entries must only be appended. show measures
 * the content so the menu can be right-aligned under its anchor.
 */
package com.zalbetra.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbetra.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu shown under a title-bar button; entries are reported by their addAction order.
 */
public class TitlePopup extends PopupWindow {
	private Context context;
	private LinearLayout items;
	private List<ActionItem> actions = new ArrayList<ActionItem>();
	private OnItemOnClickListener itemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.title_popup, null);
		items = (LinearLayout) view.findViewById(R.id.title_popup_items);
		setContentView(view);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	public void addAction(ActionItem action) {
		// This is taken before the add, so it is the new action's index in actions.
		final int position = actions.size();
		actions.add(action);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		TextView item = new TextView(context);
		item.setText(action.mTitle);
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER_VERTICAL);
		// The padding is 10dp on the left, top and bottom, and doubled to 20dp on the right.
		item.setPadding(pad, pad, pad * 2, pad);
		item.setCompoundDrawablePadding(pad);
		if (action.mDrawable != null) {
			// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
			// used.
			action.mDrawable.setBounds(0, 0, action.mDrawable.getMinimumWidth(), action.mDrawable.getMinimumHeight());
			item.setCompoundDrawables(action.mDrawable, null, null, null);
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (itemOnClickListener != null) {
					itemOnClickListener.onItemClick(actions.get(position), position);
				}
			}
		});
		items.addView(item);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		// A null listener still lets a tap dismiss the menu, but nothing is reported.
		this.itemOnClickListener = onItemOnClickListener;
	}

	/**
	 * Drops the menu down from the anchor, its right edge under the anchor's right edge.
	 */
	public void show(View anchor) {
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Example: with an anchor 120px wide and content 300px wide, xoff is -180. That shifts the
		// menu left so both right edges line up.
		int xoff = anchor.getWidth() - getContentView().getMeasuredWidth();
		showAsDropDown(anchor, xoff, 0);
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
