package com.pelrolia.chitatelapp.services;

import android.net.Uri;
import android.os.AsyncTask;

import com.pelrolia.chitatelapp.database.table.Bookmark;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.database.table.CacheTable;
import com.zalratec.book.BookLoader;

import java.util.ArrayList;

/**
 * Loads BookProcessorService.bookContent on a background thread, then on the main thread sizes the
 * per-chapter arrays and starts reading. Results pass through static fields of
 * BookProcessorService, not through the Void result.
 */
class LoadBookTask extends AsyncTask<Void, Void, Void> {
    //context
    final BookProcessorService bookService;

    /**
     * Constructor for the task responsible for loading the book into system memory.
     * @param reading reference calling context for operations that require a context
     */
    LoadBookTask(BookProcessorService reading) {
        //get the book to read reference
        bookService = reading;
    }

    /**
     * Load the book from the cache records if present, or by parsing it if not.
     */
    @Override
    protected Void doInBackground(Void... params) {
        //reset the paused flag
        bookService.isPaused = false;

        //initiate book parse and reading
        try {
            //reset
            bookService.initStarted = false;

            //grab any cache matching the book id
            ArrayList cacheRecords = CacheTable.getCacheRecords(bookService.getApplicationContext(), BookProcessorService.currentBook.rowId);

            //check if there are any cache records
            if (cacheRecords == null) {
                //signal parsing
                bookService.notifyCallbackReset();

                //load book contents by parsing it
                BookProcessorService.bookContent = new BookLoader(bookService.getApplicationContext(), Uri.parse(BookProcessorService.currentBook.uri), true).getParser();
            } else {
                //use the recorded cache
                bookService.initStarted = true;
                // On the cache path, initStarted is set to true before the model is built from the
                // cached records.
                startQueue(cacheRecords);
            }
        } catch (Exception e) {
            // Any failure, including one while parsing, ends here. The error is posted through the
            // service handler so it runs on the handler's thread.
            e.printStackTrace();

            //handle the error
            bookService.handler.post(new ErrorRunnable(this));
        }

        return null;
    }

    /**
     * Load the cache records into the system memory.
     * @param cacheRecords records to load
     */
    private void startQueue(ArrayList cacheRecords) {
        //set book
        BookProcessorService.bookContent = new BookModel(bookService, BookProcessorService.currentBook.title, BookProcessorService.currentBook.author, null, cacheRecords);
    }

    /**
     * @param param unused result
     */
    @Override
    protected void onPostExecute(Void param) {
        //check if the book was loaded
        if (BookProcessorService.bookContent != null) {
            //create the new highlighter range arrays for the book's chapters
            BookProcessorService.highlightRanges = new int[BookProcessorService.bookContent.getChapters().length];
            // Both arrays hold one slot per chapter. A book with 3 chapters gets two arrays of
            // length 3, replacing any from the previous book.
            BookProcessorService.wordOffsets = new int[BookProcessorService.bookContent.getChapters().length];

            //set book position: the saved place, the bookmark under -rowId, loads its chapter
            Bookmark place = BookmarkTable.getFirstBookmark(bookService, -BookProcessorService.currentBook.rowId);
            bookService.seekToFraction(place != null ? place.chapterProgress : 0);

            //reset status for the book
            bookService.notifyCallbackReset();

            //init tts with reading
            bookService.initTts();
            // These steps run only when a book is present. The state notification below runs
            // either way.
            bookService.startInit();
            bookService.startPrefetch();
        }

        //notify the UIs
        bookService.notifyCallbackState();
    }
}
