package com.pelrolia.chitatelapp.fragment;

/**
 * Posted to the UI thread when text processing failed and playback stopped; refreshes the reader.
 */
class ReaderRefreshRunnable implements Runnable {
    final ReaderFragment readerFragment;

    ReaderRefreshRunnable(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void run() {
        this.readerFragment.updateUi();
    }
}
