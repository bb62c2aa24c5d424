/*
 * Posts popup dismissal from the timer thread to the slider's UI thread, where view changes must
 * happen.
 */
package com.pelrolia.chitatelapp.custom.view;

import java.util.TimerTask;

class DismissTimerTask extends TimerTask {
    final VoiceSliderElement slider;

    DismissTimerTask(VoiceSliderElement slider)
    {
        this.slider = slider;
    }


    @Override
    public void run() {
        slider.post(new DismissPopupRunnable(this));
    }         
}
