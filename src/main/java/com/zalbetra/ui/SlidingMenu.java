package com.zalbetra.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalbetra.view.R;

/**
 * Left drawer. Its one child is a horizontal LinearLayout holding the menu (child 0) and the
 * content (child 1). The menu is as wide as the screen less rightPadding, the content as wide as
 * the screen; closed means scrolled right so that only the content shows.
 */
public class SlidingMenu extends HorizontalScrollView {
	private int screenWidth;
	private int rightPadding;
	private int menuWidth;
	private boolean measured;
	private boolean open;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.rightPadding });
		rightPadding = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics()));
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!measured) {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			ViewGroup.LayoutParams menu = wrapper.getChildAt(0).getLayoutParams();
			ViewGroup.LayoutParams content = wrapper.getChildAt(1).getLayoutParams();
			menuWidth = screenWidth - rightPadding;
			menu.width = menuWidth;
			content.width = screenWidth;
			measured = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(open ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// a drag that ends past half the menu snaps to the nearer side
			if (getScrollX() >= menuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		open = true;
		smoothScrollTo(0, 0);
	}

	public void closeMenu() {
		open = false;
		smoothScrollTo(menuWidth, 0);
	}

	public void toggle() {
		if (open) {
			closeMenu();
		} else {
			openMenu();
		}
	}
}
