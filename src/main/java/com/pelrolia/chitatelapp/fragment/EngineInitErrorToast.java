/*
 * Runnable that, when run, shows a long toast reporting a speech engine initialization failure,
 * using the reader fragment's activity as its context.
 */
package com.pelrolia.chitatelapp.fragment;

import android.widget.Toast;

class EngineInitErrorToast implements Runnable {
    /**
     * getActivity() is read when the toast runs, not when the runnable is built.
     */
    final ReaderFragment readerFragment;

    EngineInitErrorToast(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void run() {
        // Long toast when the speech engine fails to initialize.
        Toast.makeText(this.readerFragment.getActivity(), "Ошибка инициализации движка", Toast.LENGTH_LONG).show();
    }
}
