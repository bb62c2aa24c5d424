/*
 * Keeps a separate SQLite file, "cache.db", with one table of chapter records per book. Callers
 * reach it through one shared helper and one writable connection that is opened lazily. They go
 * through getInstance and then getDatabase, and the connection is reused until close. Raising the
 * schema version runs onUpgrade, which throws away every cached row.
 */
package com.pelrolia.chitatelapp.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Created on the first getInstance call. Later calls return this same helper, whatever Context
     * they pass.
     */
    private static CacheDatabaseHelper instance;
    /**
     * Writable connection kept after the first getDatabase call and handed to every later caller.
     */
    private SQLiteDatabase database;

    public CacheDatabaseHelper(Context context) {
        // Schema version 2. A different stored version makes the platform call onUpgrade when the
        // file is next opened.
        super(context, "cache.db", null, 2);
    }

    @Override
    public void close() {
        super.close();
        if (database != null)
            database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table cachetable" + "("
                + "_id" + " integer primary key autoincrement, "
                + "book_id" + " int not null, "
                + "chap_num" + " int not null, "
                + "chap_id" + " string, "
                + "title" + " string, "
                + "depth" + " int, "
                + "text_column" + " string, "
                + "weight" + " string not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows, then rebuilds the schema through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS cachetable");
        onCreate(db);
    }

    /**
     * Ignores this instance and goes through the singleton, so it returns the same connection
     * whichever helper it is called on.
     */
    public SQLiteDatabase getDatabase(Context context) {
        return CacheDatabaseHelper.getInstance(context).getDatabase();
    }

    public static CacheDatabaseHelper getInstance(Context context) {
        if(instance == null)
            instance = new CacheDatabaseHelper(context);
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        if (database == null)
            database = getWritableDatabase();
        return database;
    }
}
