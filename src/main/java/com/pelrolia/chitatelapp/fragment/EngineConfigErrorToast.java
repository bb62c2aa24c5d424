package com.pelrolia.chitatelapp.fragment;

import android.widget.Toast;

class EngineConfigErrorToast implements Runnable {
    final ReaderFragment readerFragment;

    EngineConfigErrorToast(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void run() {
        // Long toast for a missing engine configuration file, e.g. a
        // removed memory card.
        Toast.makeText(this.readerFragment.getActivity(), "Ошибка конфигурации движка. Не найден файл конфигурации. Возможно, извлечена карта памяти.", Toast.LENGTH_LONG).show();
    }
}
