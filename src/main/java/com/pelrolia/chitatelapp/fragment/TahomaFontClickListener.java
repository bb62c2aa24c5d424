/*
 * Handles a font choice click by setting the owner's fontId to 2 and hiding the font settings
 * frame. applyTypeface runs only when fontId actually changed.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class TahomaFontClickListener implements View.OnClickListener {

	final ReaderFragment owner;

	TahomaFontClickListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onClick(View v) {
		int oldFontType = owner.fontId;
		owner.fontId = 2;
		owner.fontSettingsFrame.setVisibility(View.GONE);
		if (oldFontType != owner.fontId) {
			owner.applyTypeface();
		}
	}
}
