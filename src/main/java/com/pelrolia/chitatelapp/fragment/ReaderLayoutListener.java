/*
 * On every global layout, measures the mock text view and stores a page height in the static
 * readerHeightPx.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.ViewTreeObserver;

class ReaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ReaderFragment owner;

	ReaderLayoutListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onGlobalLayout() {
		ReaderFragment.lineHeight = owner.readerTextMock.getLineHeight();
		// round the visible height down to a whole number of lines
        int h = owner.readerTextMock.getHeight() / ReaderFragment.lineHeight * ReaderFragment.lineHeight;
        // Repagination and the UI refresh happen only when the height changed. For example, height
        // 1000 with lineHeight 48 gives 960.
        if (ReaderFragment.readerHeightPx != h) {
        	ReaderFragment.readerHeightPx = h;
			owner.paginateText();
        	owner.updateReaderUi();
        }
	}
}
