package com.pelrolia.chitatelapp.fragment;

import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class ReaderTouchListener2 implements View.OnTouchListener {
    final ReaderFragment readerFragment;

    ReaderTouchListener2(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press (ACTION_DOWN), a 3000 ms hold is scheduled to start voice playback. The press
        // point is kept in tempTextSize and tempBrightness for the tap test.
        if (event.getAction() == 0) {
            ReaderFragment readerFragment = this.readerFragment;
            Handler handler = new Handler();
            readerFragment.uiHandler = handler;
            readerFragment = this.readerFragment;
            Runnable delayedHideRunnable = new DelayedHideRunnable(this);
            readerFragment.pendingRunnable = delayedHideRunnable;
            handler.postDelayed(delayedHideRunnable, 3000);
            this.readerFragment.voiceEnabled = true;
            readerFragment = this.readerFragment;
            long currentTimeMillis = System.currentTimeMillis();
            readerFragment.elapsedTime = currentTimeMillis;
            readerFragment = this.readerFragment;
            readerFragment.tempTextSize = event.getX();
            this.readerFragment.tempBrightness = event.getY();
        }
        // A move (ACTION_MOVE) beyond the tap threshold cancels the pending hold.
        if (event.getAction() == 2) {
            boolean isTextSizeChanging = this.readerFragment.isTapWithinThreshold(this.readerFragment.tempTextSize, event.getX(), this.readerFragment.tempBrightness, event.getY());
            if (!isTextSizeChanging) {
                this.readerFragment.uiHandler.removeCallbacks(this.readerFragment.pendingRunnable);
            }
        }
        if (event.getAction() == 1) {
            this.readerFragment.uiHandler.removeCallbacks(this.readerFragment.pendingRunnable);
            if (this.readerFragment.isTapWithinThreshold(this.readerFragment.tempTextSize, event.getX(), this.readerFragment.tempBrightness, event.getY())) {
                // A release within the threshold and at most 700 ms after the press counts as a
                // tap on voicesButton. A still hold between 700 and 3000 ms does nothing.
                if (System.currentTimeMillis() - this.readerFragment.elapsedTime <= 700) {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    this.readerFragment.onClick(this.readerFragment.voicesButton);
                    this.readerFragment.voiceEnabled = false;
                }
            }
        }
        // Consuming every event means the view's own click and long-click handling never runs.
        return true;
    }
}
