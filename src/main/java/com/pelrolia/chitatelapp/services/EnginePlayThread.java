package com.pelrolia.chitatelapp.services;

import android.media.AudioTrack;
import android.text.SpannableString;

import com.cyvonor.breader.TTSEngine3;

class EnginePlayThread implements Runnable {
    final BookProcessorService service;

    EnginePlayThread(BookProcessorService bookprocessorservice) {
        service = bookprocessorservice;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("ENGINE_PLAY_THREAD ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
        if (!service.isAllReady()) {
            service.startWriter();
        }
        do {
            if (service.active) {
                break;
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        } while (true);
        boolean flag = true;
        if (service.isAllReady()) {
            service.speaking = true;
            service.positionReset = false;
            android.util.Log.d("WORD", "=============PLAY=============");
            if (BookProcessorService.currentText == null) {
                BookProcessorService.currentText = new SpannableString("");
            }
            service.lastText = BookProcessorService.currentText.toString().substring(service.wordPosition);
            android.util.Log.d("WORD", String.valueOf(service.wordPosition));
            int i = TTSEngine3.TTSWGetSampleRate();
            BookProcessorService bookprocessorservice = service;
            AudioTrack audiotrack = new AudioTrack(3, i, 4, 2, AudioTrack.getMinBufferSize(i, 4, 2), 1);
            bookprocessorservice.audioTrack = audiotrack;
            service.audioTrack.play();
            service.updateNotification();
            service.notifyCallbackReset();
            service.startTextThread();
            service.playStarted = false;
            boolean processFailed = !TTSEngine3.TTSWProcess((new StringBuilder("PLAYPLAYPLAY ")).append(service.lastText).toString());
            if (TTSEngine3.TTSWProcess(null)) {
                flag = processFailed;
            }
            if (service.callback != null) {
                service.callback.onPlayFinished(flag);
            }
            if (flag) {
                service.stopReading();
            }
        }
        service.notifyCallbackReset();
    }
}
