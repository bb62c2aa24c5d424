/*
 * On a long press, logs it and pauses the owner's voice player. Returning false leaves the long
 * click unconsumed.
 */
package com.pelrolia.chitatelapp.fragment;

import android.util.Log;
import android.view.View;

class ReaderLongPressListener implements View.OnLongClickListener {

	final ReaderFragment owner;

	ReaderLongPressListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public boolean onLongClick(View v) {
		Log.d("ONTOUCH", "LONGPRESS");
		owner.voicePlayerHost.pause();
		return false;
	}

}
