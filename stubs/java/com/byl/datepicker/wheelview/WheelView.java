package com.byl.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.byl.datepicker.wheelview.adapter.StringWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel picker's WheelView (working replacement): draws the adapter's strings
 * around the current item (the middle row); dragging or flinging turns it item by item, cyclic
 * or stopping at the ends, and tells the scrolling listeners when a turn starts and ends.
 */
public class WheelView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final GestureDetector gestures;
	private final int itemHeight;
	private StringWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int visibleItems = 5;
	private float offset;
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (paint.getFontSpacing() * 1.8f);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling jumps at once by whole items, one item per ten item heights per second
				// of vertical speed, rounded, with none of the animated glide that the library's
				// WheelView gives a fling; a downward fling (positive velocityY) turns towards
				// earlier items.
				turn(-Math.round(velocityY / (itemHeight * 10f)));
				return true;
			}
		});
	}

	public void setViewAdapter(StringWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void turn(int items) {
		setCurrentItem(currentItem + items);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < count(); i++) {
			width = Math.max(width, (int) paint.measureText(adapter.getItemText(i)));
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(visibleItems * itemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centre = getHeight() / 2f;
		paint.setColor(0x22000000);
		canvas.drawRect(0, centre - itemHeight / 2f, getWidth(), centre + itemHeight / 2f, paint);
		int count = count();
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float y = centre + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return false;
		}
		boolean fling = gestures.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			offset += event.getY() - lastY;
			lastY = event.getY();
			while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
				turn(-1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2f && (cyclic || currentItem < count() - 1)) {
				turn(1);
				offset += itemHeight;
			}
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (scrolling || fling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
