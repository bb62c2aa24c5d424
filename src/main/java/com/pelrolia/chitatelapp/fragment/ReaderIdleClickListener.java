/*
 * Keeps a ReaderFragment reference, but its onClick handler is empty, so a click runs no code
 * here.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class ReaderIdleClickListener implements View.OnClickListener {

	final ReaderFragment owner;

	ReaderIdleClickListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onClick(View v) {
	}
}
