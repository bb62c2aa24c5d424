/*
 * Font picker click handler that selects font id 1 and hides the settings frame; the typeface is
 * reapplied only if the previous id differed, so a repeated choice does nothing more.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class RobotoNormalFontClickListener implements View.OnClickListener {
    final ReaderFragment readerFragment;

    RobotoNormalFontClickListener(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void onClick(View v) {
        int previousFontId = this.readerFragment.fontId;
        this.readerFragment.fontId = 1;
        this.readerFragment.fontSettingsFrame.setVisibility(View.GONE);
        if (previousFontId != this.readerFragment.fontId) {
            this.readerFragment.applyTypeface();
        }
    }
}
