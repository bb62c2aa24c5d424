/*
 * Runs one play session. It prepares the engine if needed and waits until the service is active.
 * It then opens a new streaming AudioTrack, starts the text thread and feeds the text from
 * wordPosition onward to the native engine. When processing returns, the results of that call and
 * a second call with null decide whether the session failed. The callback is told the outcome, and
 * a failed session stops reading.
 */
package com.pelrolia.chitatelapp.services;

import android.media.AudioFormat;
import android.media.AudioManager;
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
        // Polls every 1 ms until active is true; an interrupt is printed and the wait goes on, so
        // the thread only moves past this point once active is set.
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
        boolean failed = true;
        if (service.isAllReady()) {
            service.speaking = true;
            service.positionReset = false;
            android.util.Log.d("WORD", "=============PLAY=============");
            if (BookProcessorService.currentText == null) {
                BookProcessorService.currentText = new SpannableString("");
            }
            // Text before wordPosition is skipped so reading continues mid-text; a wordPosition
            // beyond the text length throws StringIndexOutOfBoundsException.
            service.lastText = BookProcessorService.currentText.toString().substring(service.wordPosition);
            android.util.Log.d("WORD", String.valueOf(service.wordPosition));
            int sampleRate = TTSEngine3.TTSWGetSampleRate();
            // Mono 16-bit PCM at the engine's sample rate, using the smallest buffer the platform
            // reports for that format.
            service.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
            service.audioTrack.play();
            service.updateNotification();
            service.notifyCallbackReset();
            service.startTextThread();
            service.playStarted = false;
            boolean processFailed = !TTSEngine3.TTSWProcess((new StringBuilder("PLAYPLAYPLAY ")).append(service.lastText).toString());
            // failed becomes false only when both calls return true. Example: if the text call
            // succeeds but the null call returns false, failed keeps its initial true.
            if (TTSEngine3.TTSWProcess(null)) {
                failed = processFailed;
            }
            if (service.callback != null) {
                service.callback.onPlayFinished(failed);
            }
            // Reading is stopped only after the callback has been told about the failure.
            if (failed) {
                service.stopReading();
            }
        }
        service.notifyCallbackReset();
    }
}
