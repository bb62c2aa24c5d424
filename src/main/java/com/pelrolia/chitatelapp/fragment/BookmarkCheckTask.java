/*
 * Looks up in the background whether the current reading position has a bookmark, then updates the
 * reader's bookmark menu item on the UI thread. doInBackground delegates to queryBookmark, which
 * reads the fragment's views and the static page and book state. onPostExecute passes the Boolean
 * to updateBookmarkMenu, which sets the icon, the title and the fragment's isBookmarked flag.
 */
package com.pelrolia.chitatelapp.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.services.BookProcessorService;

class BookmarkCheckTask extends AsyncTask {
    final ReaderFragment readerFragment;

    BookmarkCheckTask(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return queryBookmark();
    }

    @Override
    protected void onPostExecute(Object result) {
        updateBookmarkMenu((Boolean) result);
    }

    protected Boolean queryBookmark(Void... params) {
        try {
            // While the block layout or the transparent overlay is shown, no lookup runs and the
            // answer is false.
            if (!(this.readerFragment.blockLayout.getVisibility() == View.VISIBLE || this.readerFragment.blockTransparentView.getVisibility() == View.VISIBLE)) {
                // The position is the page index over the total pages, e.g. page 3 of 10 gives
                // 0.3; zero total pages gives 1.0 instead of a division by zero.
                float chapterProgress = ReaderFragment.pageIndex;
                if (ReaderFragment.totalPages != 0) {
                    chapterProgress /= ReaderFragment.totalPages;
                } else {
                    chapterProgress = 1.0f;
                }
                return Boolean.valueOf(BookmarkTable.hasBookmark(this.readerFragment.getActivity(), BookProcessorService.currentBook.rowId, BookProcessorService.currentChapter.id, chapterProgress));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.valueOf(false);
    }

    protected void updateBookmarkMenu(Boolean result) {
        super.onPostExecute(result);
        // If the menu item does not exist yet, the result is dropped and isBookmarked keeps its
        // old value.
        if (this.readerFragment.addBookmarkItem != null) {
            if (result.booleanValue()) {
                this.readerFragment.addBookmarkItem.setIcon(R.drawable.action_icon_bookmark);
                this.readerFragment.addBookmarkItem.setTitle(R.string.action_remove_bookmark);
                this.readerFragment.isBookmarked = true;
                return;
            }
            this.readerFragment.isBookmarked = false;
            this.readerFragment.addBookmarkItem.setTitle(R.string.action_add_bookmark);
            this.readerFragment.addBookmarkItem.setIcon(R.drawable.action_add_bookmark_icon);
        }
    }
}
