/*
 * When the MediaPlayer it is set on finishes, this listener puts the select-voice icon back on the
 * reader's voices button and makes the button clickable again.
 */
package com.pelrolia.chitatelapp.fragment;

import android.media.MediaPlayer;

import com.pelrolia.chitatelapp.R;

class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    final ReaderFragment readerFragment;

    VoiceCompletionListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.readerFragment.voicesButton.setImageDrawable(this.readerFragment.getResources().getDrawable(R.drawable.reader_select_voice_icon));
        this.readerFragment.voicesButton.setClickable(true);
    }
}
