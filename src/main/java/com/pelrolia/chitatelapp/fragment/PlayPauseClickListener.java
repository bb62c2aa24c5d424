package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final ReaderFragment readerFragment;

    PlayPauseClickListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void onClick(View v) {
        if (this.readerFragment.voicePlayerHost.isPlaying()) {
            this.readerFragment.voicePlayerHost.pause();
        } else {
            // A fresh start (not paused) begins at the current page's start offset. A paused
            // player resumes from its own position when loadCurrentChapter runs.
            if (!this.readerFragment.voicePlayerHost.isPaused()) {
                if (this.readerFragment.voicePlayerHost.isReady()) {
                    this.readerFragment.sendVoicePosition(this.readerFragment.getPageStartOffset());
                }
            }
            this.readerFragment.voicePlayerHost.play();
            new DeleteLogTTS().deleteLog();
        }
    }
}
