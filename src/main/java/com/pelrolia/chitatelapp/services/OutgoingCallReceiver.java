package com.pelrolia.chitatelapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for outgoing calls. Any broadcast delivered here stops playback if the service is
 * speaking. The intent's action and extras are not inspected.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {
    //context
    final BookProcessorService bookService;

    /**
     * Constructor of the receiver.
     * @param reading is the book to read context
     */
    public OutgoingCallReceiver(BookProcessorService reading) {
        //get the book to read reference
        bookService = reading;
    }

    /**
     * Receives commands from the remote sources.
     * @param context of the application
     * @param intent of the receiver
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //check if still playing
        if (bookService.isSpeaking()) {
            //stop playback
            bookService.finished = true;
            // finished is already true by the time stopPlayback runs.
            bookService.stopPlayback();
        }
    }
}
