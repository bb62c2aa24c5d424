package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
    final ReaderFragment readerFragment;

    HideViewClickListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void onClick(View v) {
        // Closes the font settings panel; 8 is View.GONE.
        this.readerFragment.fontSettingsFrame.setVisibility(8);
    }
}
