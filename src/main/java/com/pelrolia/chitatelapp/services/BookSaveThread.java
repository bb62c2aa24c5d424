/*
 * Writes the loaded book's chapters into the cache database as one transaction, passing each
 * chapter together with its index, text and progress value. It reads the static bookContent and
 * currentBook on BookProcessorService, so both must be set before it runs. If bookContent is null
 * it does nothing.
 */
package com.pelrolia.chitatelapp.services;

import android.database.sqlite.SQLiteDatabase;

import com.pelrolia.chitatelapp.database.helper.CacheDatabaseHelper;
import com.pelrolia.chitatelapp.database.table.CacheTable;

class BookSaveThread implements Runnable {
    final BookProcessorService service;

    BookSaveThread(BookProcessorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("BOOK_SAVE_THREAD ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
        if (BookProcessorService.bookContent != null) {
            CacheDatabaseHelper helper = CacheDatabaseHelper.getInstance(service.getApplicationContext());
            SQLiteDatabase database = helper.getDatabase(service.getApplicationContext());
            // All inserts commit together: any exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row written in this run.
            database.beginTransaction();
            try {
                for (int i = 0; i < BookProcessorService.bookContent.getChapters().length; i++) {
                    com.zalratec.book.Chapter chapter = BookProcessorService.bookContent.getChapters()[i];
                    // The progress float is passed as a string, the form in which BookModel parses
                    // a record's weight back with Float.parseFloat.
                    CacheTable.insertCacheRecord(service.getApplicationContext(), database, BookProcessorService.currentBook.rowId, i, chapter.id, chapter.title, chapter.level, BookProcessorService.bookContent.getChapterText(chapter.id), String.valueOf(BookProcessorService.bookContent.getProgress()[i]));
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }
}
