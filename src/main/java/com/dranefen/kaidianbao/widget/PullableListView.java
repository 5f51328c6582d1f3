package com.dranefen.kaidianbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView content of PullToRefreshLayout: pull down at its top, pull up at its end.
 */
public class PullableListView extends ListView implements Pullable {
	private boolean noLoadMore;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * true blocks pulling up; the order list passes true only while it shows its empty-list row.
	 */
	public void setLoadMore(boolean noLoadMore) {
		this.noLoadMore = noLoadMore;
	}

	@Override
	public boolean canPullDown() {
		View first = getChildAt(0);
		// An empty list can always be pulled down; otherwise the first row must be fully in view.
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		// Only when the last item is visible and its bottom is inside the list.
		if (noLoadMore || getCount() == 0 || getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		// Child indexes count from the first visible position.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return last != null && last.getBottom() <= getMeasuredHeight();
	}
}
