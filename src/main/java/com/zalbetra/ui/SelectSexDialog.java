/*
 * Shows a dialog with a wheel of strings and writes the confirmed choice into a given TextView,
 * both as its text and as an integer tag. The constructors only store state. Each call to
 * showSelectSex builds and shows a fresh dialog and reassigns the dialog and wheel fields to it.
 */
package com.zalbetra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.StringWheelAdapter;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;

import java.util.ArrayList;
import java.util.List;

public class SelectSexDialog {
	/** 上下文对象 */
	private Context context;
	/**
	 * Receives the chosen string as its text, plus a tag of 1 or 0, when confirm is pressed.
	 */
	private TextView textView;
	/**
	 * Holds the wheel entries; the first constructor fills it with two fixed entries, and the
	 * second replaces it with the caller's list as given.
	 */
	private List<String> sexList = new ArrayList<String>();
	private Dialog dialog;
	private WheelView sexWheelView;

	/**
	 * Fills the default two-entry list, so confirming the first entry tags the TextView with 1 and
	 * the second with 0.
	 */
	public SelectSexDialog(Context context,TextView textView) {
		this.context = context;
		this.textView = textView;
		sexList.add("\ufffd\ufffd");
		sexList.add("\u016e");
	}

	
	/**
	 * With a custom list, the tag is 1 only if the chosen item equals the first default string,
	 * and 0 otherwise.
	 */
	public SelectSexDialog(Context context,TextView textView,List<String> sexList) {
		this.context = context;
		this.textView = textView;
		this.sexList = sexList;
	}


	/**
	 * 显示选择性别的对话框
	 */
	public void showSelectSex() {
		LinearLayout inflate = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_select_sex, null);
		dialog = new Dialog(context, R.style.CustomDialogStyle);
		dialog.show();
		/** 获取Dialog所在的窗体 */
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow
				.getAttributes();
		// The context must be an Activity or this cast throws; for example, a width of 1080 from
		// Util.getWidth gives 1080 * 4 / 5 = 864 pixels.
		layoutParams.width = Util.getWidth((Activity) context) * 4 / 5;
		/** 将属性设置给窗体 */
		dialog.getWindow().setAttributes(layoutParams);
		
		dialog.getWindow().setContentView(inflate);
		sexWheelView = (WheelView) inflate
				.findViewById(R.id.wheel_sex);

		StringWheelAdapter stringWheelAdapter = new StringWheelAdapter(
				context, sexList);
		stringWheelAdapter.setLabel("");
		sexWheelView.setViewAdapter(stringWheelAdapter);
		// Non-cyclic, so scrolling stops at the first and last entries instead of wrapping around.
		sexWheelView.setCyclic(false);
		sexWheelView.addScrollingListener(scrollListener);
		sexWheelView.setVisibleItems(7);

		inflate.findViewById(R.id.queding).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The item at the wheel's current index is the selection; with an empty
						// list this get throws.
						String string = sexList.get(sexWheelView
								.getCurrentItem());
						try {
							if("\ufffd\ufffd".equals(string)){
								textView.setTag(1);
							}else{
								textView.setTag(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						textView
								.setText(sexList.get(sexWheelView
										.getCurrentItem()));
						dialog.dismiss();
					}
				});
		// Cancel closes the dialog without touching the TextView's text or tag.
		inflate.findViewById(R.id.quxiao).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Both hooks are empty, so scrolling the wheel triggers no action.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
		}
	};

}
