package com.dylan.uiparts.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for DragListView (working replacement): a ListView with a pull-down header that calls
 * the listener's onRefresh and a load-more footer (a click, or scrolling to the end) that calls
 * onLoadMore; both can be switched off, and stopRefresh/stopLoadMore reset them. The header and
 * footer are built in code; a long-pressed row is reported by its position in the adapter, as the
 * callers index their own lists with it.
 */
public class DragListView extends ListView {

	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private IDragListViewListener listener;
	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float downY = -1;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = 4 * ViewConfiguration.get(context).getScaledTouchSlop();
		header = label(context, "Pull to refresh");
		header.setVisibility(GONE);
		footer = label(context, "Load more");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addHeaderView(wrap(header), null, false);
		addFooterView(wrap(footer), null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private static TextView label(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad, pad, pad);
		return label;
	}

	/** A container whose child may be GONE, so the row then takes no height. */
	private static View wrap(View child) {
		LinearLayout container = new LinearLayout(child.getContext());
		container.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return container;
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return listener.onItemLongClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void setListener(IDragListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!enable) {
			header.setVisibility(GONE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("Load more");
	}

	private void loadMore() {
		if (!loadEnable || loading || refreshing || listener == null) {
			return;
		}
		loading = true;
		footer.setText("Loading...");
		listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (refreshEnable && !refreshing && downY >= 0 && dy > 0 && getFirstVisiblePosition() == 0) {
				header.setText(dy > threshold ? "Release to refresh" : "Pull to refresh");
				header.setVisibility(VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean pulled = event.getAction() == MotionEvent.ACTION_UP && header.getVisibility() == VISIBLE
					&& !refreshing && event.getY() - downY > threshold;
			downY = -1;
			if (pulled && listener != null) {
				refreshing = true;
				header.setText("Refreshing...");
				listener.onRefresh();
			} else if (!refreshing) {
				header.setVisibility(GONE);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public interface IDragListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
