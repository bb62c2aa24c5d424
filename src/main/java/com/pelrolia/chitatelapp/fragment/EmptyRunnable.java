/*
 * Runnable whose run does nothing; it only holds the ReaderFragment it was given.
 */
package com.pelrolia.chitatelapp.fragment;

class EmptyRunnable implements Runnable {
    final ReaderFragment readerFragment;

    EmptyRunnable(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void run() {
    }
}
