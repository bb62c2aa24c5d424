/*
 * Pairs a block of 16-bit samples with the text they voice; PlayingThread takes these from the
 * service's pendingChunks queue.
 */
package com.pelrolia.chitatelapp.services;

public class AudioChunk
{

    short[] samples;
    String text;
    final BookProcessorService service;

    public AudioChunk(BookProcessorService bookprocessorservice)
    {
        service = bookprocessorservice;
    }
}
