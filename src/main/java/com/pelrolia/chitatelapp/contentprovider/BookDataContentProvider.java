/*
 * Answers queries by running them directly on the app database, using the Uri's last path segment
 * as the table name. Each cursor is registered for change notification on the queried Uri. Writes
 * have no effect: insert returns null, and delete and update return 0.
 */
package com.pelrolia.chitatelapp.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;

/**
 * Read-only view of book_data for the shelf's CursorLoader; the tables notify CONTENT_URI on change.
 * The table queried is the last segment of the provider's Uri.
 */
public class BookDataContentProvider extends ContentProvider {
    public static Uri CONTENT_URI = Uri.parse("content://com.pelrolia.chitatelapp.bookdata/book_data");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Group-by and having are null. CONTENT_URI reads book_data; any other last segment
        // selects that table instead.
        Cursor cursor = ChitatelDatabaseHelper.getInstance(getContext()).getDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
        // A CursorLoader holding this cursor reloads when notifyChange is called for this Uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
