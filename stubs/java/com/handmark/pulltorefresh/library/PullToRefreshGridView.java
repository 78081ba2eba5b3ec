package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshGridView (working replacement; the library's
 * AAR is not served): a GridView (built with the layout's attributes) inside PullToRefreshBase.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Settling at the end starts onPullUpToRefresh here, while Android-PullToRefresh
				// only tells an OnLastItemVisibleListener.
				if (scrollState == SCROLL_STATE_IDLE && isReadyForPullEnd()) {
					onReachedEnd();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		return grid.getCount() == 0 || (grid.getFirstVisiblePosition() == 0
				&& (grid.getChildCount() == 0 || grid.getChildAt(0).getTop() >= grid.getPaddingTop()));
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		int count = grid.getCount();
		// An empty grid is never at its end here, while the library counts an empty view as ready
		// for both pulls.
		if (count == 0) {
			return false;
		}
		int last = grid.getChildCount() - 1;
		return grid.getLastVisiblePosition() == count - 1
				&& (last < 0 || grid.getChildAt(last).getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
