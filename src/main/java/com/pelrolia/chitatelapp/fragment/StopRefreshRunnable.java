/*
 * Turns off the shelf's swipe-refresh indicator when it runs; RefreshListener posts it after a
 * delay.
 */
package com.pelrolia.chitatelapp.fragment;

class StopRefreshRunnable implements Runnable {
	final RefreshListener listener;

	StopRefreshRunnable(RefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.swipeRefresh.setRefreshing(false);
	}
}
