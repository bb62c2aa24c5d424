/*
 * Action mode callback for text selected in the reader's readerTextMock view. onCreateActionMode
 * swaps the system copy and select-all items for the reader's own menu. onActionItemClicked copies
 * the selection to the clipboard, shares it through a chooser, opens NoteActivity to add a note,
 * or starts speech from the selection. onDestroyActionMode clears the fragment's actionMode
 * reference.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.NoteActivity;
import com.pelrolia.chitatelapp.services.BookProcessorService;

class TextSelectionActionModeCallback implements ActionMode.Callback {
    final ReaderFragment readerFragment;

    TextSelectionActionModeCallback(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d("", "onCreateActionMode");
        MenuInflater menuInflater = mode.getMenuInflater();
        // The system copy and select-all items are removed before the reader menu is inflated, so
        // copying goes only through the copyText case.
        menu.removeItem(android.R.id.copy);
        menu.removeItem(android.R.id.selectAll);
        menuInflater.inflate(R.menu.reader_long_click_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d("", String.format("onActionItemClicked item=%s/%d", new Object[]{item.toString(), Integer.valueOf(item.getItemId())}));
        int selStart = this.readerFragment.readerTextMock.getSelectionStart();
        int selEnd = this.readerFragment.readerTextMock.getSelectionEnd();
        // The start can come after the end when the selection was made backward; the swap keeps
        // subSequence from throwing, e.g. start 40 and end 12 become 12 to 40.
        if (selEnd < selStart) {
            int t = selEnd;
            selEnd = selStart;
            selStart = t;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(this.readerFragment.readerTextMock.getText().subSequence(selStart, selEnd));
        switch (item.getItemId()) {
            case R.id.copyText:
                ((ClipboardManager) this.readerFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Фрагмент", text.toString()));
                this.readerFragment.getActivity().runOnUiThread(new CopyToClipboardToast(this));
                return true;
            case R.id.shareText:
                String textStr = text.toString();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, textStr);
                this.readerFragment.startActivity(Intent.createChooser(sharingIntent, this.readerFragment.getResources().getString(R.string.action_share)));
                return true;
            case R.id.noteText:
                // The note gets the book row id, the chapter id and the chapter progress from the
                // voice player host, not the page-based position that BookmarkCheckTask uses.
                Intent intent = new Intent(this.readerFragment.getActivity().getApplicationContext(), NoteActivity.class);
                intent.putExtra("isActionAddNewNote", true);
                intent.putExtra("noteText", text.toString());
                intent.putExtra("BOOK_ID", BookProcessorService.currentBook.rowId);
                intent.putExtra("CHAPTER_ID", BookProcessorService.currentChapter.id);
                intent.putExtra("CHAPTER_PROGRESS", this.readerFragment.voicePlayerHost.getChapterProgress());
                this.readerFragment.startActivity(intent);
                return true;
            case R.id.playText:
                if (this.readerFragment.voicePlayerHost.isPlaying()) {
                    this.readerFragment.voicePlayerHost.pause();
                }
                // Selection offsets are relative to the page text, so the page start offset is
                // added, e.g. a selection at 35 on a page starting at 1200 becomes 1235. Any
                // playback is paused first, then the new position is sent and play restarts.
                this.readerFragment.sendVoicePosition(selStart + this.readerFragment.getPageStartOffset());
                this.readerFragment.voicePlayerHost.play();
                return true;
            // Items not in the reader menu return false, so the action mode treats them as not
            // handled.
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.readerFragment.actionMode = null;
    }
}
