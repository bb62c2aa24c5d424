/*
 * After the shelf's first layout pass, stores the root view's measured size on the fragment and
 * only then starts book loader 0.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.ViewTreeObserver;

class MeasureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BookShelfFragment fragment;

	MeasureLayoutListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGlobalLayout() {
		// Removed first so it runs once and later layout passes neither re-measure nor re-init the
		// loader.
		fragment.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		fragment.width = fragment.rootView.getMeasuredWidth();
		fragment.height = fragment.rootView.getMeasuredHeight();
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
