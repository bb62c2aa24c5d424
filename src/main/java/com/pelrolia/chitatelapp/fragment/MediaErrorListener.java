/*
 * MediaPlayer error listener that handles nothing: returning false tells MediaPlayer the error was
 * not handled, so the player's completion listener is called next.
 */
package com.pelrolia.chitatelapp.fragment;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final ReaderFragment readerFragment;

    MediaErrorListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
