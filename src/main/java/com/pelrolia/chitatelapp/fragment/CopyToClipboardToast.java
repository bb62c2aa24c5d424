package com.pelrolia.chitatelapp.fragment;

import android.widget.Toast;

import com.pelrolia.chitatelapp.R;

class CopyToClipboardToast implements Runnable {
    final TextSelectionActionModeCallback callback;

    CopyToClipboardToast(TextSelectionActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Short toast (0 is Toast.LENGTH_SHORT) confirming the clipboard copy. The copy action
        // posts it with runOnUiThread.
        Toast.makeText(this.callback.readerFragment.getActivity(), this.callback.readerFragment.getResources().getString(R.string.message_copy_to_clipboard), 0).show();
    }
}
