/*
 * Runnable that shows a short toast on the reader's activity saying that language data failed to
 * load.
 */
package com.pelrolia.chitatelapp.fragment;

import android.widget.Toast;

class LanguageErrorToast implements Runnable {
    final ReaderFragment readerFragment;

    LanguageErrorToast(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void run() {
        Toast.makeText(this.readerFragment.getActivity(), "Ошибка загрузки языковых данных", Toast.LENGTH_SHORT).show();
    }
}
