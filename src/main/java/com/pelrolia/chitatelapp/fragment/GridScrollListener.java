/*
 * Enables pull-to-refresh only while the book grid is scrolled fully to its top, and disables it
 * otherwise.
 */
package com.pelrolia.chitatelapp.fragment;

import android.widget.AbsListView;

class GridScrollListener implements AbsListView.OnScrollListener {
	final BookShelfFragment fragment;

	GridScrollListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True only when a first child exists and its top is exactly 0; an empty grid has no
		// child, so refresh stays disabled.
		boolean enabled = (fragment.booksGrid.getChildAt(0) != null) && (fragment.booksGrid.getChildAt(0).getTop() == 0);

		if (enabled) {
			fragment.swipeRefresh.setEnabled(true);
		} else {
			fragment.swipeRefresh.setEnabled(false);
		}
	}
}
