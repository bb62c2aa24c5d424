/*
 * Turns a finished user drag on the reading progress bar into a seek. Playback is paused, the
 * voice position is reset to 0, and owner.seekTo receives progress over max. While the bar moves,
 * the absolute progress steps are summed into seekDistance.
 */
package com.pelrolia.chitatelapp.fragment;

import android.widget.SeekBar;

class ReaderProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ReaderFragment owner;
	/**
	 * Reflects only the latest progress change, so a drag whose last change was not from the user
	 * seeks nothing.
	 */
	private boolean tracking;

	ReaderProgressSeekListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (tracking) {
			float frac = 0f;
			if (seekBar.getProgress() != 0) {
				// For example, progress 250 of max 1000 gives 0.25.
				frac =(float)(seekBar.getProgress()) / seekBar.getMax();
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
	public void onStartTrackingTouch(SeekBar seekBar) {
		ReaderFragment.seekDistance = 0;
		owner.seekStartProgress = seekBar.getProgress();
        owner.lastSeekProgress = owner.seekStartProgress;
		tracking = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// For example, moving from 10 to 15 to 12 adds 5 then 3, giving 8.
		ReaderFragment.seekDistance += Math.abs(owner.lastSeekProgress - progress);
        owner.lastSeekProgress = progress;
		tracking = fromUser;
		
	}
}
