package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (working replacement; the library's
 * AAR is not served): a vertical layout holding the refreshable view between a header and a
 * footer. Pulling down at the top calls onPullDownToRefresh, pulling up or scrolling to the end
 * calls onPullUpToRefresh; onRefreshComplete hides the header and footer again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	private boolean pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = label(context, "Pull to refresh");
		footer = label(context, "Loading...");
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView label(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad, pad, pad);
		label.setVisibility(GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	/** Called by the subclass when the user has scrolled to the last item. */
	protected void onReachedEnd() {
		refresh(false);
	}

	private void refresh(boolean start) {
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		if (start) {
			header.setText("Loading...");
			header.setVisibility(VISIBLE);
			listener.onPullDownToRefresh(this);
		} else {
			footer.setVisibility(VISIBLE);
			listener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = event.getY() - downY;
			pulling = (dy > touchSlop && isReadyForPullStart()) || (dy < -touchSlop && isReadyForPullEnd());
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return super.onTouchEvent(event);
		}
		float dy = event.getY() - downY;
		int threshold = 4 * touchSlop;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (dy > 0) {
				header.setText(dy > threshold ? "Release to refresh" : "Pull to refresh");
				header.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			pulling = false;
			header.setVisibility(GONE);
			if (dy > threshold) {
				refresh(true);
			} else if (dy < -touchSlop) {
				refresh(false);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			header.setVisibility(GONE);
			return true;
		default:
			return true;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
