package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class OneModeClickListener implements View.OnClickListener {
    final ReaderFragment readerFragment;

    OneModeClickListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void onClick(View v) {
        ReaderFragment readerFragment = this.readerFragment;
        int previousFontId = this.readerFragment.fontId;
        readerFragment.fontId = 1;
        this.readerFragment.fontSettingsFrame.setVisibility(8);
        // fontId is assigned before this check, and the typeface is reapplied only when the choice
        // actually changed to 1.
        if (previousFontId != this.readerFragment.fontId) {
            this.readerFragment.applyTypeface();
        }
    }
}
