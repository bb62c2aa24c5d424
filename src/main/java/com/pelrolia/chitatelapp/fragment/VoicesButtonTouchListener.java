package com.pelrolia.chitatelapp.fragment;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class VoicesButtonTouchListener implements View.OnTouchListener {
    final ReaderFragment readerFragment;

    VoicesButtonTouchListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press (ACTION_DOWN), a 3000 ms hold is scheduled to start voice playback. The press
        // point is kept in pressX and pressY for the tap test.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.readerFragment.uiHandler = new Handler();
            this.readerFragment.pendingRunnable = new VoiceClipRunnable(this);
            this.readerFragment.uiHandler.postDelayed(this.readerFragment.pendingRunnable, 3000);
            this.readerFragment.voiceEnabled = true;
            this.readerFragment.pressTime = System.currentTimeMillis();
            this.readerFragment.pressX = event.getX();
            this.readerFragment.pressY = event.getY();
        }
        // A move (ACTION_MOVE) beyond the tap threshold cancels the pending hold.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!this.readerFragment.isTapWithinThreshold(this.readerFragment.pressX, event.getX(), this.readerFragment.pressY, event.getY())) {
                this.readerFragment.uiHandler.removeCallbacks(this.readerFragment.pendingRunnable);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.readerFragment.uiHandler.removeCallbacks(this.readerFragment.pendingRunnable);
            if (this.readerFragment.isTapWithinThreshold(this.readerFragment.pressX, event.getX(), this.readerFragment.pressY, event.getY())) {
                // A release within the threshold and at most 700 ms after the press counts as a
                // tap on voicesButton. A still hold between 700 and 3000 ms does nothing.
                if (System.currentTimeMillis() - this.readerFragment.pressTime <= 700) {
                    this.readerFragment.onClick(this.readerFragment.voicesButton);
                    this.readerFragment.voiceEnabled = false;
                }
            }
        }
        // Consuming every event means the view's own click and long-click handling never runs.
        return true;
    }
}
