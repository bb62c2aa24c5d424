/*
 * Turns broadcast control actions into service calls: play, pause, previous chapter, next chapter
 * and close notification. Play and pause match case-insensitively; the other actions must match
 * exactly.
 */
package com.pelrolia.chitatelapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ControlReceiver extends BroadcastReceiver {
    final BookProcessorService service;

    public ControlReceiver(BookProcessorService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if(intentAction.equalsIgnoreCase("com.pelrolia.chitatelapp.PLAY")) {
            service.playReading();
            return;
        }
        if(intentAction.equalsIgnoreCase("com.pelrolia.chitatelapp.PAUSE")) {
            service.stopReading();
            return;
        }
        // Speech is stopped before the chapter changes, so the move always starts from a stopped
        // engine.
        if(intentAction.equals("com.pelrolia.chitatelapp.PREV_CHAPTER_ACTION")){
            if(service.isSpeaking()) {
                service.stopReading();
            }
            service.previousChapter();
            return;
        }
        if(intentAction.equals("com.pelrolia.chitatelapp.NEXT_CHAPTER_ACTION")){
            if(service.isSpeaking()) {
                service.stopReading();
            }
            service.nextChapter();
            return;
        }
        // Close only acts when no callback is attached, so it is ignored while a client is
        // registered; otherwise speech is stopped if active and the service stops itself.
        if(intentAction.equals("com.pelrolia.chitatelapp.CLOSE_NOTIFICATION")) {
            if(service.callback == null) {
                if (service.isSpeaking()) {
                    service.stopPlayback();
                }
                service.stopSelf();
            }
        }
    }
}
