package com.pelrolia.chitatelapp.fragment;

import android.widget.SeekBar;

class ReaderChapterSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ReaderFragment owner;

	ReaderChapterSeekListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		// Progress is divided by 100 first; 50 becomes 0.5. Release applies the value even if it
		// is unchanged.
		owner.applyScreenBrightness(owner.mapVoiceVelocity(arg0.getProgress() / 100f));
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// pendingPage holds the last applied progress, so repeated values do not apply it again.
		if (owner.pendingPage != progress) {
			owner.applyScreenBrightness(owner.mapVoiceVelocity(seekBar.getProgress() / 100f));
			owner.pendingPage = progress;
		}
	}
}
