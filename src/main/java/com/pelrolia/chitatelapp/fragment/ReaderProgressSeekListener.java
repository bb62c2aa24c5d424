package com.pelrolia.chitatelapp.fragment;

import android.widget.SeekBar;

class ReaderProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ReaderFragment owner;
	/**
	 * Holds the fromUser flag of the latest progress change; release acts only after a user-driven
	 * change.
	 */
	private boolean tracking;

	ReaderProgressSeekListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		if (tracking) {
			float frac = 0f;
			// Progress 0 keeps fraction 0; otherwise 25 of max 100 gives 0.25.
			if (arg0.getProgress() != 0) {
				frac =(float)(arg0.getProgress()) / arg0.getMax();
			}
            // Playback is paused and the page reset to 0 before the new position is applied.
            if (owner.voicePlayerHost.isPlaying()) {
	            owner.voicePlayerHost.pause();
            }
            owner.sendVoicePosition(0);
            
			owner.seekTo(frac);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// Reset at drag start; onProgressChanged adds each step's absolute distance, so 10→15→12
		// totals 8.
		ReaderFragment.bookmarkIndex = 0;
		owner.lineOffset = arg0.getProgress();
        owner.pageOffset = owner.lineOffset;
		tracking = false;
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		ReaderFragment.bookmarkIndex += Math.abs(owner.pageOffset - arg1);
        owner.pageOffset = arg1;
		tracking = arg2;
		
	}
}
