package com.pelrolia.chitatelapp.fragment;

import android.widget.SeekBar;

class VoiceSpeedSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ReaderFragment owner;

	VoiceSpeedSeekListener(ReaderFragment readerFragment) {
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
		if (ReaderFragment.speedProgress != progress) {
			ReaderFragment.speedProgress = progress;
			owner.voiceSlider.setEnabled(owner.uiHidden);
			// speedSetInCode blocks setVoiceSpeed for a single callback.
			if (!owner.speedSetInCode) {
				owner.setVoiceSpeed(ReaderFragment.progressToSpeed(progress));
			}
		}
		// The flag is cleared on every callback, whether or not the value changed.
		owner.speedSetInCode = false;
	}
}
