/*
 * Steps the service's bytesPlayed through four increasing multiples of a fixed step, one every
 * five seconds, and clears buffering each time. The thread stops early when it is interrupted.
 */
package com.pelrolia.chitatelapp.services;

class BufferChangeThread implements Runnable {
    final BookProcessorService service;

    BufferChangeThread(BookProcessorService bookprocessorservice) {
        service = bookprocessorservice;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("CHANGE_BUFFER_THREAD ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
        // i runs from 0 to 3, so bytesPlayed starts at 0 and ends at three steps; an interrupt
        // during the sleep leaves the loop through the break.
        for (int i = 0; i <= 3 && !Thread.currentThread().isInterrupted(); i++) {
            service.bytesPlayed = 0x186a0 * i;
            // While buffering is false, PlayingThread stays in its wait loop and plays no chunks.
            service.buffering = false;
            android.util.Log.d("BUFFER_MORE", (new StringBuilder("changeBufferThread : false BufferSize: ")).append(String.valueOf(service.bytesPlayed)).toString());
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException interruptedexception) {
                break;
            }
        }
    }
}
