/*
 * A full-screen, focusable popup that shows a loading message and appears as soon as it is
 * constructed. The static helpers keep at most one stored instance. showProgressDialog creates a
 * popup only when none is stored, and hideProgressDialog dismisses it and clears the slot so the
 * next show builds a new one.
 */
package com.zalbetra.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbetra.view.R;

public class LoadingProgress extends PopupWindow {
    /**
     * The popup shared by the static show and hide calls; it is null until first shown and again
     * after hideProgressDialog.
     */
    private static LoadingProgress customProgressDialog = null;

    @SuppressWarnings("deprecation")
    public LoadingProgress(Context context, String message) {
		super(context);
		
		View view=LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tv=(TextView) view.findViewById(R.id.message);
		tv.setText(message);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(false);
		setContentView(view);
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}

    /**
     * Returns this unchanged; the displayed message is set only by the constructor.
     */
    public LoadingProgress setMessage(String strMessage) {
        return this;
    }
    
    public static void showProgressDialog(Context context, String msg) {
        // While a popup is stored, later calls are ignored, including any new message text they
        // pass.
        if (customProgressDialog == null) {
            customProgressDialog = new LoadingProgress(context,msg);
        }
    }
    
    public static void hideProgressDialog() {
        if (customProgressDialog != null) {
        	customProgressDialog.dismiss();
            customProgressDialog = null;
        }
    }
}
