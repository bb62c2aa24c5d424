/*
 * On pull-to-refresh, posts StopRefreshRunnable to turn the indicator off after 5000 ms; no data
 * is reloaded here.
 */
package com.pelrolia.chitatelapp.fragment;

import android.os.Handler;

import com.pelrolia.chitatelapp.custom.view.OnUpdateListener;

class RefreshListener implements OnUpdateListener {
	final BookShelfFragment fragment;

	RefreshListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onUpdate() {
		new Handler().postDelayed(new StopRefreshRunnable(this), 5000);
	}
}
