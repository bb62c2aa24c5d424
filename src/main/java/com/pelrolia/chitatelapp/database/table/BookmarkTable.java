/*
 * Stores bookmarks in the bookmarks table of the shared main database. Each bookmark is a position
 * in one book: a chapter id plus the progress within that chapter. Inserts and deletes notify the
 * book-data content URI, so anything watching the library also hears about bookmark changes.
 * hasBookmark and removeBookmark find a bookmark by book, chapter and a progress compared within
 * 1e-05 rather than by exact float equality.
 */
package com.pelrolia.chitatelapp.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrolia.chitatelapp.contentprovider.BookDataContentProvider;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;

public class BookmarkTable {
    /**
     * Entry i here is read by cursor.getX(i) in readBookmark, so the two must change together.
     */
    public static String[] columns = {
            "_id",
            "book_id", //1
            "chapter_id", //2
            "chapter_title", //3
            "chapter_progress", //4
            "added_date", //5
    };

    /**
     * Returns the new _id, or -1 on failure, and stamps added_date with the current milliseconds.
     * Nothing here stops a second bookmark at the same position; a caller can check with
     * hasBookmark first.
     */
    public static long insertBookmark(Context context, long bookdataId, String chapterId, String chapterTitle, float chapterProgress) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("chapter_id", chapterId);
        values.put("book_id", bookdataId);
        values.put("chapter_title", chapterTitle);
        values.put("chapter_progress", chapterProgress);
        values.put("added_date", System.currentTimeMillis());
        long result = database.insert("bookmarks", null, values);
        context.getContentResolver().notifyChange(BookDataContentProvider.CONTENT_URI, null);
        return result;
    }

    /**
     * Returns every bookmark of the book in the order the query yields them, since there is no
     * ORDER BY. With no rows it returns an empty array and reads nothing. Otherwise the loop reads
     * exactly getCount rows, advancing after each one.
     */
    public static Bookmark[] getBookmarks(Context context, long bookdataId) {
        Bookmark[] result;
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        Cursor cursor = database.query("bookmarks", columns, "book_id = " + bookdataId, null, null, null, null);
        cursor.moveToFirst();
        result = new Bookmark[cursor.getCount()];
        for (int index = 0; index < result.length; ++index) {
            result[index] = readBookmark(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the number of rows removed, which is 0 or 1 because _id is the primary key.
     */
    public static int deleteBookmark(Context context, long bookmarkId) {
        int result = ChitatelDatabaseHelper.getInstance(context).getDatabase(context).delete("bookmarks", "_id = ?", new String[]{"" + bookmarkId});
        context.getContentResolver().notifyChange(BookDataContentProvider.CONTENT_URI, null);
        return result;
    }

    private static Bookmark readBookmark(Cursor cursor) {
        Bookmark result = new Bookmark();
        result.rowId = cursor.getLong(0);
        result.bookId = cursor.getLong(1);
        result.chapterId = cursor.getString(2);
        result.chapterTitle = cursor.getString(3);
        result.chapterProgress = cursor.getFloat(4);
        result.addedDate = cursor.getLong(5);
        return result;
    }

    /**
     * Returns the first row the query yields, or null when the book has no bookmarks. With no
     * ORDER BY, "first" is not tied to added_date. Both branches close the cursor.
     */
    public static Bookmark getFirstBookmark(Context context, long bookId) {
        Bookmark result;
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        Cursor cursor = database.query("bookmarks", columns, "book_id = " + bookId, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = readBookmark(cursor);
            cursor.close();
        } else {
            result = null;
            cursor.close();
        }
        return result;
    }

    /**
     * Narrows the search to the book and chapter in SQL, then compares progress row by row in
     * Java. For example, a stored 0.25 against a progress of 0.250004 differs by 0.000004, which
     * is under 1e-05, so the result is true. A progress of 0.2501 differs by 0.0001, so that row
     * does not match.
     */
    public static boolean hasBookmark(Context context, long bookId, String chapterId, float progress) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        Cursor cursor = database.query("bookmarks", columns, "book_id = ? AND chapter_id = ?",
                new String[]{String.valueOf(bookId), chapterId}, null, null, null);
        cursor.moveToFirst();
        // With no rows in this chapter, it closes the cursor and returns false before the scan.
        if (cursor.getCount() < 1) {
            cursor.close();
            return false;
        }
        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {
            if (Math.abs(BookmarkTable.readBookmark(cursor).chapterProgress - progress) < 1e-05) {
                cursor.close();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return false;
    }

    /**
     * Uses the same chapter query and 1e-05 tolerance as hasBookmark. Deletes at most one
     * bookmark, the first match in cursor order, through deleteBookmark so observers are notified.
     * Returns whether a bookmark was removed.
     */
    public static boolean removeBookmark(Context context, long bookId, String chapterId, float progress) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        Cursor cursor = database.query("bookmarks", columns, "book_id = ? AND chapter_id = ?",
                new String[]{String.valueOf(bookId), chapterId}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        } else {
            cursor.close();
            return false;
        }
        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {
            Bookmark bookmark = BookmarkTable.readBookmark(cursor);
            if (Math.abs(bookmark.chapterProgress - progress) < 1e-05) {
                // Deletes by that row's _id, so a second bookmark at the same position would stay.
                deleteBookmark(context, bookmark.rowId);
                cursor.close();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return false;
    }
}
