/*
 * Marks TTS as not ready, then hands each chapter of the loaded book to the service callback, 300
 * ms apart. ttsReady is set true only after the loop ends. An interrupt, a null callback or an
 * interrupted sleep ends the thread early and leaves ttsReady false. If bookContent is null at the
 * start, the thread returns with ttsReady still false.
 */
package com.pelrolia.chitatelapp.services;

class ChapterPageThread implements Runnable {
    final BookProcessorService service;

    ChapterPageThread(BookProcessorService bookprocessorservice) {
        service = bookprocessorservice;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("CALCULATE_CHAPTERS_PAGE ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
        BookProcessorService.ttsReady = false;
        BookProcessorService.speechState = 0;
        service.notifyCallbackReset();
        if (BookProcessorService.bookContent != null) {
            // The chapter count is read once. bookContent is re-read on each pass, and if it
            // becomes null the remaining indices are skipped, but the loop still finishes and sets
            // ttsReady.
            int i = BookProcessorService.bookContent.getChapters().length;
            for (int j = 0; j < i; j++) {
                // Thread.interrupted clears the interrupt flag while checking it.
                if (Thread.interrupted()) {
                    return;
                }
                if (BookProcessorService.bookContent != null) {
                    com.zalratec.book.Chapter chapter = BookProcessorService.bookContent.getChapters()[j];
                    if (service.callback == null) {
                        return;
                    }
                    service.callback.onChapterPageCalculated(j, chapter);
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException interruptedexception) {
                        interruptedexception.printStackTrace();
                        return;
                    }
                }
            }

            BookProcessorService.ttsReady = true;
            service.notifyCallbackReset();
            return;
        }
    }
}
