package com.pelrolia.chitatelapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Maps media button key events to reading commands. Intents with any other action are ignored.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    //controller
    final BookProcessorService bookService;

    /**
     * Constructor of the receiver.
     * @param reading is the book to read service
     */
    public MediaButtonReceiver(BookProcessorService reading) {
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
        //check for the correct intent
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            //extract the code
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // The intent must carry EXTRA_KEY_EVENT, because key is used without a null check.
            Log.d("MEDIA_PLAY", key.toString());
            // One press delivers a down event and an up event. Acting only on ACTION_UP handles
            // each press once, so the headset toggle does not flip twice.
            if (key.getAction() != KeyEvent.ACTION_UP) {
                return;
            }

            //execute media intent
            if (KeyEvent.KEYCODE_HEADSETHOOK == key.getKeyCode()) {
                //check if launched
                if (bookService.isSpeaking()) {
                    //stop reading
                    bookService.stopReading();
                } else {
                    //launch reading
                    bookService.playReading();
                }
            } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == key.getKeyCode()) {
                //go to previous chapter
                if (bookService.isSpeaking()) {
                    //stop reading
                    bookService.stopReading();
                }

                //load the previous chapter
                bookService.previousChapter();
            } else if (KeyEvent.KEYCODE_MEDIA_NEXT == key.getKeyCode()) {
                //go to next chapter
                if (bookService.isSpeaking()) {
                    //stop reading
                    bookService.stopReading();
                }

                //load the next chapter
                bookService.nextChapter();
            } else if (KeyEvent.KEYCODE_MEDIA_PLAY == key.getKeyCode()) {
                //check if launched
                if (!bookService.isSpeaking()) {
                    //launch reading
                    bookService.playReading();
                }
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == key.getKeyCode()) {
                //check if launched
                if (bookService.isSpeaking()) {
                    //stop reading
                    bookService.stopReading();
                }
            } else if (KeyEvent.KEYCODE_MEDIA_STOP == key.getKeyCode()) {
                //check if launched
                if (bookService.isSpeaking()) {
                    //stop reading
                    bookService.stopReading();
                }
            }
        }
    }
}
