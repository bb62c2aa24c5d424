/*
 * Stops native TTS processing on a separate thread, then sends a reader pause event through the
 * application's sendEvent. Any exception is only printed.
 */
package com.pelrolia.chitatelapp.services;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;
import com.cyvonor.breader.TTSEngine3;

class EnginePauseThread implements Runnable {
    final BookProcessorService service;

    EnginePauseThread(BookProcessorService bookprocessorservice) {
        service = bookprocessorservice;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("PAUSE_ENGINE_THREAD ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
        try {
            // The event is sent only if TTSWStopProcess returns without throwing.
            TTSEngine3.TTSWStopProcess();
            ((ChitatelApplication) service.getApplication()).sendEvent(service.getString(R.string.ga_category_reader), service.getString(R.string.ga_action_pause), "");
            android.util.Log.d("WORD", "=============PAUSE=============");
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
