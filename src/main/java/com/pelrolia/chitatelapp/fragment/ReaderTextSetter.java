/*
 * Runnable that puts the fragment's current pageText into readerTextMock; if setText throws, the
 * exception is printed and the old text stays.
 */
package com.pelrolia.chitatelapp.fragment;

class ReaderTextSetter implements Runnable {
    final ReaderFragment readerFragment;

    ReaderTextSetter(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void run() {
        try {
            this.readerFragment.readerTextMock.setText(this.readerFragment.pageText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
