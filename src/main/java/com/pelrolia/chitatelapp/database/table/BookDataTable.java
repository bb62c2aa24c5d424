/*
 * Stores and reads the book library in the book_data table of the shared main database. Rows
 * become BookDataElement values, which can be passed in a Parcel. Each write inserts, updates or
 * deletes by _id and then notifies the book-data content URI so observers re-query. Reads use the
 * columns array and map values by position in readElement. insertBookFromUri is the import path:
 * it parses the file with BookLoader, picks a cover string and then calls insertBook.
 */
package com.pelrolia.chitatelapp.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.pelrolia.chitatelapp.contentprovider.BookDataContentProvider;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;
import com.zalratec.book.BookLoader;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class BookDataTable {
    /**
     * Returns the new _id, or -1 when SQLiteDatabase.insert fails. The book starts with
     * last_opened_date -1 until updateBook stores a real time, progress 0, and added_date set to
     * the current time in milliseconds.
     */
    public static long insertBook(Context context, String uri, String title, String author, String cover, boolean isNew) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("uri", uri);
        values.put("title", title);
        values.put("author", author);
        values.put("cover", cover);
        values.put("is_new", isNew);
        values.put("added_date", System.currentTimeMillis());
        values.put("last_opened_date", -1);
        values.put("progress", 0);
        long bookId = database.insert("book_data", null, values);
        // The notification comes after the insert, so an observer that re-queries sees the new
        // row.
        context.getContentResolver().notifyChange(BookDataContentProvider.CONTENT_URI, null);
        return bookId;
    }


    /**
     * Returns -1 in two cases: BookLoader has no parser for the content, or any step throws.
     * Callers cannot tell these apart. Otherwise it returns the new row _id.
     */
    public static long insertBookFromUri(Context context, Uri uri) {
        long result;
        try {
            BookLoader loader = new BookLoader(context, uri, false);
            if (loader.getParser() == null) {
                result = -1;
            } else {
                // Random placeholder cover, replaced by the book's own cover image when it has one
                String sCover = "" + new Random(System.currentTimeMillis()).nextInt(6);
                String sTitle = loader.getParser().getTitle();
                String sAuthor = loader.getParser().getAuthors();
                Bitmap cover = loader.getParser().getCover();
                // When the book has a cover, the placeholder digit is replaced. The bitmap is
                // compressed losslessly as PNG and stored as Base64 text. The cover column
                // therefore holds either that text or a single digit from "0" to "5".
                if (cover != null) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    cover.compress(Bitmap.CompressFormat.PNG, 100, os);
                    sCover = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
                }
                // The source URI is stored as its string form, and that same form is what
                // getBookByUri matches. isNew is true for a freshly imported book.
                result = insertBook(context, uri.toString(), sTitle, sAuthor, sCover, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * In-memory copy of one book_data row. rowId holds _id, and the two dates are in milliseconds.
     */
    public static class BookDataElement implements Parcelable {
        public long rowId;
        public String uri;
        public String title;
        public String author;
        public String cover;
        public boolean isNew;
        public long addedDate;
        public long lastOpenedDate;
        public float progress;

        public BookDataElement() {
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in a fixed order, and the Parcel constructor reads them back in
         * exactly that order. A field added to one must be added at the same place in the other.
         * cover is not written, so an element rebuilt from a Parcel has a null cover.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(rowId);
            dest.writeString(uri);
            dest.writeString(title);
            dest.writeString(author);
            // The boolean travels as an int. The constructor treats any positive value as true.
            dest.writeInt(isNew ? 1 : 0);
            dest.writeLong(addedDate);
            dest.writeLong(lastOpenedDate);
            dest.writeFloat(progress);
        }

        /**
         * The platform looks up this public static CREATOR field to unparcel elements.
         */
        public static final Parcelable.Creator CREATOR = new BookDataElementCreator();

        BookDataElement(Parcel parcel) {
            this.rowId = parcel.readLong();
            this.uri = parcel.readString();
            this.title = parcel.readString();
            this.author = parcel.readString();
            this.isNew = parcel.readInt() > 0;
            this.addedDate = parcel.readLong();
            this.lastOpenedDate = parcel.readLong();
            this.progress = parcel.readFloat();
        }
    }

    /**
     * The order here is a contract with readElement: entry i is read by cursor.getX(i). Inserting
     * or reordering a column means renumbering readElement as well.
     */
    public static String[] columns = {
            "_id",
            "uri", //1
            "title", //2
            "author", //3
            "cover", //4
            "is_new",//5
            "added_date",//6
            "last_opened_date", //7
            "progress",//8
    };

    /**
     * Reads the cursor's current row. The caller must have moved the cursor onto a row of a query
     * that used columns.
     */
    public static BookDataElement readElement(Cursor cursor) {
        BookDataElement data = new BookDataElement();
        data.rowId = cursor.getLong(0);
        data.uri = cursor.getString(1);
        data.title = cursor.getString(2);
        data.author = cursor.getString(3);
        data.cover = cursor.getString(4);
        // is_new is stored as an integer, so any non-zero value reads as true.
        data.isNew = cursor.getInt(5) != 0;
        data.addedDate = cursor.getLong(6);
        data.lastOpenedDate = cursor.getLong(7);
        data.progress = cursor.getFloat(8);
        return data;
    }

    /**
     * Changes only last_opened_date and is_new of the row with this _id. Returns the number of
     * changed rows, which is 0 when no such row exists.
     */
    public static int updateBook(Context context, long rowId, boolean isNew, long lastOpenedDate) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("last_opened_date", lastOpenedDate);
        values.put("is_new", isNew);
        int result = database.update("book_data", values, "_id = ?", new String[]{"" + rowId});
        context.getContentResolver().notifyChange(BookDataContentProvider.CONTENT_URI, null);
        return result;
    }

    /**
     * The id is boxed. A null rowId becomes the text "null", which matches no _id, so nothing is
     * deleted and 0 is returned.
     */
    public static int deleteBook(Context context, Long rowId) {
        int result = ChitatelDatabaseHelper.getInstance(context).getDatabase(context).delete("book_data", "_id = ?", new String[]{"" + rowId});
        context.getContentResolver().notifyChange(BookDataContentProvider.CONTENT_URI, null);
        return result;
    }

    /**
     * Returns the first row whose uri equals uri.toString() exactly, or null when none matches. On
     * an empty cursor moveToFirst fails, the first read throws, and the catch turns that into
     * null.
     */
    public static BookDataElement getBookByUri(Context context, Uri uri) {
        BookDataElement result;
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        Cursor cursor = null;
        try {
            cursor = database.query("book_data", columns, "uri = ?", new String[]{uri.toString()}, null, null, null);
            cursor.moveToFirst();
            result = readElement(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // The finally block closes the cursor on both the success and the exception path.
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Same lookup as getBookByUri, but by primary key. A missing rowId gives null through the same
     * catch.
     */
    public static BookDataElement getBook(Context context, long rowId) {
        BookDataElement result;
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        Cursor cursor = null;
        try {
            cursor = database.query("book_data", columns, "_id = ?", new String[]{"" + rowId}, null, null, null);
            cursor.moveToFirst();
            result = readElement(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Changes only title and author and does not return the update count. Observers are notified
     * even when no row matched.
     */
    public static void updateBookInfo(Context context, long rowId, String newTitle, String newAuthor) {
        SQLiteDatabase database = ChitatelDatabaseHelper.getInstance(context).getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        values.put("author", newAuthor);
        database.update("book_data", values, "_id = ?", new String[]{"" + rowId});
        context.getContentResolver().notifyChange(BookDataContentProvider.CONTENT_URI, null);
    }
}
