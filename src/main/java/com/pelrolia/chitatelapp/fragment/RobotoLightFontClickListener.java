/*
 * Font picker click handler that selects font id 0 and closes the font settings frame;
 * applyTypeface runs only when the id actually changed, so picking the current font again only
 * closes the frame.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class RobotoLightFontClickListener implements View.OnClickListener {
    final ReaderFragment readerFragment;

    RobotoLightFontClickListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void onClick(View v) {
        int previousFontId = this.readerFragment.fontId;
        this.readerFragment.fontId = 0;
        this.readerFragment.fontSettingsFrame.setVisibility(View.GONE);
        if (previousFontId != this.readerFragment.fontId) {
            this.readerFragment.applyTypeface();
        }
    }
}
