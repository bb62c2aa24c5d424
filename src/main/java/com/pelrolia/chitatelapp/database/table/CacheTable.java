/*
 * Reads and writes chapter records in the separate cache database, one CacheRecord per cachetable
 * row. insertCacheRecord writes through a connection the caller supplies. getCacheRecords opens
 * the shared cache connection itself and returns one book's records in chapter order. Neither
 * method sends a change notification.
 */
package com.pelrolia.chitatelapp.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrolia.chitatelapp.database.helper.CacheDatabaseHelper;

import java.util.ArrayList;

public class CacheTable {
    /**
     * Entry i here is read by cursor.getX(i) in readCacheRecord. Reordering a column means
     * renumbering both.
     */
    public static String[] columns = {
            "_id",
            "book_id", //1
            "chap_num", //2
            "chap_id", //3
            "title", //4
            "depth", //5
            "text_column", //6
            "weight" //7
    };

    /**
     * Reads the cursor's current row. The caller must have positioned the cursor on a row of a
     * query that used columns.
     */
    public static CacheRecord readCacheRecord(Cursor cursor) {
        CacheRecord record = new CacheRecord();

        record.rowId = cursor.getLong(0);
        record.bookId = cursor.getLong(1);
        record.chapNum = cursor.getInt(2);
        record.chapId = cursor.getString(3);
        record.title = cursor.getString(4);
        record.depth = cursor.getInt(5);
        record.textColumn = cursor.getString(6);
        record.weight = cursor.getString(7);

        return record;
    }

    /**
     * Writes through the db passed in rather than the shared connection, and ctx is not used.
     * Returns the new _id, or -1 when the insert fails, for example with a null weight, which the
     * column forbids.
     */
    public static long insertCacheRecord(Context ctx, SQLiteDatabase db, long bookId, int chapNum, String chapId, String title, int depth, String textColumn, String weight) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("chap_num", chapNum);
        values.put("chap_id", chapId);
        values.put("title", title);
        values.put("depth", depth);
        values.put("text_column", textColumn);
        values.put("weight", weight);
        long id = db.insert("cachetable", null, values);
        return id;
    }

    /**
     * Returns an untyped ArrayList of CacheRecord sorted by chap_num ascending. When the book has
     * no rows it returns null, not an empty list, so callers must check for null.
     */
    public static ArrayList getCacheRecords(Context ctx, long bookId) {
        SQLiteDatabase db = CacheDatabaseHelper.getInstance(ctx).getDatabase(ctx);
        String[] parms = {String.valueOf(bookId)};
        ArrayList result = new ArrayList();
        Cursor cursor = db.query("cachetable", columns, "book_id=?", parms, null, null, "chap_num ASC");
        if(cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        else {
            cursor.moveToFirst();
            // The do-while reads the current row before advancing. The count check above
            // guarantees that moveToFirst landed on a row.
            do {
                result.add(readCacheRecord(cursor));
            }while(cursor.moveToNext());
            cursor.close();

            return result;
        }
    }
}
