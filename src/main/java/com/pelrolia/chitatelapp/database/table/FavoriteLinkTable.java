/*
 * Stores saved web links, each a title plus an address, in the favorite_links table of the shared
 * main database. It also supplies the SQL that seeds the table with one default link when the
 * schema is created. Inserts notify the favourite-links content URI.
 */
package com.pelrolia.chitatelapp.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrolia.chitatelapp.contentprovider.FavoritesLinkContentProvider;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;

public class FavoriteLinkTable {
    /**
     * Entry i here is read by cursor.getX(i) in readFavoriteLink, so the two must change together.
     */
    public static String[] columns = {
            "_id",
            "title", //1
            "link", //2
    };

    /**
     * Returns the new _id, or -1 on failure. There is no duplicate check, so the same link can be
     * saved twice.
     */
    public static long insertFavoriteLink(Context context, String title, String link) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("link", link);
        long result = database.insert("favorite_links", null, values);
        context.getContentResolver().notifyChange(FavoritesLinkContentProvider.CONTENT_URI, null);
        return result;
    }

    /**
     * Returns every saved link in the order the query yields, or an empty array when there are
     * none. The loop reads exactly getCount rows, advancing after each one.
     */
    public static FavoriteLink[] getFavoriteLinks(Context context) {
        FavoriteLink[] result;
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        Cursor cursor = database.query("favorite_links", columns, null, null, null, null, null);
        cursor.moveToFirst();
        result = new FavoriteLink[cursor.getCount()];
        for (int index = 0; index < result.length; ++index) {
            result[index] = readFavoriteLink(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    private static FavoriteLink readFavoriteLink(Cursor cursor) {
        FavoriteLink result = new FavoriteLink();
        result.rowId = cursor.getLong(0);
        result.title = cursor.getString(1);
        result.link = cursor.getString(2);
        return result;
    }

    /**
     * context is not used. ChitatelDatabaseHelper.onCreate runs the returned text with execSQL, so
     * it must be one complete statement.
     */
    public static String getInsertSql(Context context) {
        return "insert into favorite_links (title, link) values(\"fb2 книги\", \"http://fb2-books.org/\");";
    }
}
