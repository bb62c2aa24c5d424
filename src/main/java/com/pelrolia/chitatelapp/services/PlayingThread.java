/*
 * Runs without end, draining the service's pendingChunks queue in order while buffering is true
 * and clearing buffering once the queue is empty. Before a chunk's samples and text go to
 * playChunk, its sample count is subtracted from bytesQueued.
 */
package com.pelrolia.chitatelapp.services;

class PlayingThread implements Runnable {
    final BookProcessorService service;

    PlayingThread(BookProcessorService bookprocessorservice) {
        service = bookprocessorservice;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("PLAYING_THREAD ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
        while (true) {
            // Polls every 1 ms until another thread sets buffering; interrupts are printed and
            // ignored, so nothing here ends the thread.
            while (!service.buffering) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException interruptedexception) {
                    interruptedexception.printStackTrace();
                }
            }
            if (service.pendingChunks.size() == 0) {
                service.buffering = false;
            } else {
                playNextChunk();
            }
        }
    }

    /**
     * synchronized locks this runnable, not the service, so it only excludes other calls on the
     * same PlayingThread instance.
     */
    private synchronized void playNextChunk() {
        if (service.pendingChunks.size() > 0) {
            AudioChunk audiochunk = service.pendingChunks.remove(0);
            // A null chunk or one with null text is removed without being played and without
            // changing bytesQueued.
            if (audiochunk != null && audiochunk.text != null) {
                android.util.Log.d("CURRENT_DATA", audiochunk.text);
                service.bytesQueued = service.bytesQueued - audiochunk.samples.length;
                android.util.Log.d("BUFFER_LENGTH", String.valueOf(service.pendingChunks.size()));
                service.playChunk(audiochunk.samples, audiochunk.text);
            }
        }
    }
}
