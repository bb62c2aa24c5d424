/*
 * Runs the service's saveProgress on a separate thread after logging the thread's id and name.
 */
package com.pelrolia.chitatelapp.services;

class SaveProgressThread implements Runnable {
    final BookProcessorService service;

    SaveProgressThread(BookProcessorService bookprocessorservice) {
        service = bookprocessorservice;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("SAVE_READING_PROGRESS ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
        android.util.Log.d("SAVE_READING", "SAVE_READING");
        service.saveProgress();
    }
}
