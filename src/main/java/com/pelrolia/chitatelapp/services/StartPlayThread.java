/*
 * Waits in 1 ms steps until the service is active, which EngineStartThread sets at the end of
 * engine setup, and then resumes playback. Interrupts are printed and ignored, so the thread keeps
 * waiting until active becomes true.
 */
package com.pelrolia.chitatelapp.services;

class StartPlayThread implements Runnable {
    final BookProcessorService service;

    StartPlayThread(BookProcessorService bookprocessorservice) {
        service = bookprocessorservice;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("START_PLAY_THREAD ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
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
        if (service.active) {
            service.resumePlayback();
        }
    }
}
