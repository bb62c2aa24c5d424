/*
 * Keeps pairs of a book id and a URL in the proc_books table of the shared main database. Rows are
 * added one at a time, listed all together and removed per book id. No change notifications are
 * sent.
 */
package com.pelrolia.chitatelapp.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;

public class ProcBookTable {
    /**
     * Entry i here is read by cursor.getX(i) in readProcBook, so the two must change together.
     */
    public static String[] columns = {
            "_id",
            "book_id", //1
            "url", //2
    };

    /**
     * Returns the new _id, or -1 on failure. A null url is rejected by the NOT NULL column.
     */
    public static long insertProcBook(Context context, long bookId, String url) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("url", url);
        long result = database.insert("proc_books", null, values);
        return result;
    }

    /**
     * Returns every row in the order the query yields, or an empty array when the table is empty.
     */
    public static ProcBook[] getProcBooks(Context context) {
        ProcBook[] result;
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        Cursor cursor = database.query("proc_books", columns, null, null, null, null, null);
        cursor.moveToFirst();
        result = new ProcBook[cursor.getCount()];
        for (int index = 0; index < result.length; ++index) {
            result[index] = readProcBook(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Removes every row with this book id, not just one, and does not return the count.
     */
    public static void deleteProcBooks(Context context, long bookId) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        database.delete("proc_books", "book_id = " + String.valueOf(bookId), null);
    }

    private static ProcBook readProcBook(Cursor cursor) {
        ProcBook book = new ProcBook();
        book.rowId = cursor.getLong(0);
        book.bookId = cursor.getLong(1);
        book.url = cursor.getString(2);
        return book;
    }
}
