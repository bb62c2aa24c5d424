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
        // Short toast confirming the clipboard copy. The copy action
        // posts it with runOnUiThread.
        Toast.makeText(this.callback.readerFragment.getActivity(), this.callback.readerFragment.getResources().getString(R.string.message_copy_to_clipboard), Toast.LENGTH_SHORT).show();
    }
}
