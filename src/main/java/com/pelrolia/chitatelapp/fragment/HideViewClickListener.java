/*
 * Click handler that hides the reader's font settings frame with GONE, so the frame also stops
 * taking layout space.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
    final ReaderFragment readerFragment;

    HideViewClickListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void onClick(View v) {
        // Closes the font settings panel.
        this.readerFragment.fontSettingsFrame.setVisibility(View.GONE);
    }
}
