/*
 * Converts the seek bar's progress, divided by 100, into a brightness with fractionToBrightness
 * and applies it to the screen, both while the thumb moves and when the touch ends.
 */
package com.pelrolia.chitatelapp.fragment;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ReaderFragment owner;

	BrightnessSeekListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		// Applies again on release, even when the progress equals brightnessProgress. For example,
		// progress 40 becomes fraction 0.4.
		owner.applyScreenBrightness(owner.fractionToBrightness(arg0.getProgress() / 100f));
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// brightnessProgress holds the last applied progress; a repeated value is not applied again.
		if (owner.brightnessProgress != progress) {
			owner.applyScreenBrightness(owner.fractionToBrightness(seekBar.getProgress() / 100f));
			owner.brightnessProgress = progress;
		}
	}
}
