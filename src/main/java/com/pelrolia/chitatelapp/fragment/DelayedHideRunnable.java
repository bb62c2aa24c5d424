package com.pelrolia.chitatelapp.fragment;

/**
 * Posted on press; runs after a 3000 ms hold and starts voice playback.
 */
class DelayedHideRunnable implements Runnable {
    final ReaderTouchListener2 touchListener;

    DelayedHideRunnable(ReaderTouchListener2 touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        this.touchListener.readerFragment.startVoicePlayback();
    }
}
