package com.pelrolia.chitatelapp.fragment;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ReaderFragment owner;

	BrightnessSeekListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Repeated progress values are ignored.
		if (ReaderFragment.chapterIndex != progress) {
			ReaderFragment.chapterIndex = progress;
			owner.voiceSlider.setEnabled(owner.uiHidden);
			// brightnessChanged blocks setBrightness for a single callback.
			if (!owner.brightnessChanged) {
				owner.setBrightness(ReaderFragment.progressToTextSize(progress));
			}
		}
		// The flag is cleared on every callback, whether or not the value changed.
		owner.brightnessChanged = false;
	}
}
