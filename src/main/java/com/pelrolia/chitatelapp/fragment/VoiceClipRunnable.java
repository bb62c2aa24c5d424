/*
 * Runnable that asks the reader fragment, reached through the voices button touch listener, to
 * start voice playback.
 */
package com.pelrolia.chitatelapp.fragment;

class VoiceClipRunnable implements Runnable {
    final VoicesButtonTouchListener touchListener;

    VoiceClipRunnable(VoicesButtonTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        this.touchListener.readerFragment.startVoicePlayback();
    }
}
