/*
 * Handles a font choice click by setting the owner's fontId to 6 and hiding the font settings
 * frame. applyTypeface runs only when fontId actually changed.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class GeorgiaFontClickListener implements View.OnClickListener {

	final ReaderFragment owner;

	GeorgiaFontClickListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onClick(View v) {
		int oldFontType = owner.fontId;
		owner.fontId = 6;
		owner.fontSettingsFrame.setVisibility(View.GONE);
		if (oldFontType != owner.fontId) {
			owner.applyTypeface();
		}
	}
}
