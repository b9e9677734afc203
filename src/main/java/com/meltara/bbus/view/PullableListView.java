/*
 * Tells PullToRefreshLayout when a ListView is at either end, using visible positions and the
 * pixel edges of the first or last child.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshLayout中使用的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 没有条目或第一条完全显示在顶部时可以下拉
	 */
	@Override
	public boolean canPullDown() {
		// An empty list may be pulled either way.
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// getTop() >= 0 requires the first row to be fully shown, not just partly scrolled in.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	/**
	 * 没有条目或最后一条完全显示时可以上拉
	 */
	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		// getChildAt counts from the first visible row, so with rows 10 to 14 visible the last one
		// is child 4.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		// Its bottom must lie within the list's height for the last row to count as fully shown.
		return last != null && last.getBottom() <= getMeasuredHeight();
	}
}
