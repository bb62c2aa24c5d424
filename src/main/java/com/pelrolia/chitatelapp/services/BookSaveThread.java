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
            database.beginTransaction();
            try {
                for (int i = 0; i < BookProcessorService.bookContent.e().length; i++) {
                    com.a.a.i chapter = BookProcessorService.bookContent.e()[i];
                    CacheTable.insertCacheRecord(service.getApplicationContext(), database, BookProcessorService.currentBook.title, i, chapter.a, chapter.b, chapter.c, BookProcessorService.bookContent.a(chapter.a), String.valueOf(BookProcessorService.bookContent.f()[i]));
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
