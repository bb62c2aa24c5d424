/*
 * Owns the main SQLite file, "chitatel.db", with five tables: processed books, favourite links,
 * the book library, bookmarks and notes. The table classes reach it only through
 * getInstance(context).getDatabase(context), so they all share one writable connection that is
 * opened lazily. onCreate builds the schema and seeds the favourite links table with one default
 * row. Any version change drops all five tables and rebuilds them, so every stored row is lost.
 */
package com.pelrolia.chitatelapp.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelrolia.chitatelapp.database.table.FavoriteLinkTable;

public class ChitatelDatabaseHelper extends SQLiteOpenHelper {
    private static ChitatelDatabaseHelper instance;
    /**
     * Kept so that onCreate can pass it to FavoriteLinkTable.getInsertSql when the schema is
     * built.
     */
    private Context context;
    private SQLiteDatabase database;

    public ChitatelDatabaseHelper(Context context) {
        // Schema version 7. Raising it makes the platform call onUpgrade on the next open, which
        // erases all user data.
        super(context, "chitatel.db", null, 7);
        this.context = context;
    }

    public void close() {
        super.close();
        if (database != null)
            database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table proc_books" + "("
                + "_id" + " integer primary key autoincrement, "
                + "book_id" + " integer not null, "
                + "url" + " string not null);");

        db.execSQL("create table favorite_links" + "("
                + "_id" + " integer primary key autoincrement, "
                + "title" + " string not null, "
                + "link" + " string not null);");

        // is_new holds 0 or 1 and added_date holds milliseconds since the epoch, as
        // BookDataTable.insertBook writes them.
        db.execSQL("create table book_data" + "("
                + "_id" + " integer primary key autoincrement, "
                + "uri" + " string not null, "
                + "title" + " string not null, "
                + "author" + " string not null, "
                + "cover" + " string, "
                + "is_new" + " boolean not null, "
                + "added_date" + " int not null, "
                + "last_opened_date" + " int, "
                + "progress" + " float not null);");

        // In bookmarks and notes, book_id holds the _id of a book_data row. The table classes
        // match it by plain equality.
        db.execSQL("create table bookmarks" + "("
                + "_id" + " integer primary key autoincrement, "
                + "book_id" + " integer not null, "
                + "chapter_id" + " string not null, "
                + "chapter_title" + " string not null, "
                + "chapter_progress" + " float not null, "
                + "added_date" + " integer not null);");

        db.execSQL("create table notes" + "("
                + "_id" + " integer primary key autoincrement, "
                + "book_id" + " integer not null, "
                + "chapter_id" + " string not null, "
                + "chapter_progress" + " float not null, "
                + "added_date" + " integer not null, "
                + "note_text" + " string not null, "
                + "note_comment" + " string not null);");

        // Runs after favorite_links has been created, so the seed row has a table to go into.
        // Because onUpgrade calls onCreate, the seed row is inserted again after every upgrade.
        db.execSQL(FavoriteLinkTable.getInsertSql(context));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged as a warning because the drops below erase every user table.
        Log.w(ChitatelDatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + "" + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS proc_books");
        db.execSQL("DROP TABLE IF EXISTS favorite_links");
        db.execSQL("DROP TABLE IF EXISTS book_data");
        db.execSQL("DROP TABLE IF EXISTS bookmarks");
        db.execSQL("DROP TABLE IF EXISTS notes");
        // Recreates all five tables and re-inserts the seed favourite link.
        onCreate(db);
    }

    public SQLiteDatabase getDatabase(Context ctx) {
        // Ignores this instance and goes through the singleton, so every caller shares one
        // connection.
        return getInstance(ctx).getDatabase();
    }

    public static ChitatelDatabaseHelper getInstance(Context context) {
        // Only the first Context passed is kept. It is also the one later handed to getInsertSql
        // during onCreate.
        if (instance == null)
            instance = new ChitatelDatabaseHelper(context);
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        if (database == null)
            database = getWritableDatabase();
        return database;
    }
}
