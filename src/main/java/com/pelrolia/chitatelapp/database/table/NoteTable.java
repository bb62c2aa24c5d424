/*
 * Stores notes in the notes table of the shared main database. Each note is a text passage at a
 * chapter position of one book, together with a user comment. Rows are read by position into
 * NoteData, which can be passed in a Parcel. Unlike the book and bookmark tables, none of these
 * writes sends a content change notification, so screens must re-query themselves.
 */
package com.pelrolia.chitatelapp.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;

public class NoteTable {

    /**
     * Entry i here is read by cursor.getX(i) in readNote, so the two must change together.
     */
    public static String[] columns = {
            "_id",
            "book_id", //1
            "chapter_id", //2
            "chapter_progress", //3
            "added_date", //4
            "note_text", //5
            "note_comment", //6
    };

    /**
     * Returns the new _id, or -1 when the insert fails. added_date is stamped with the current
     * milliseconds.
     */
    public static long insertNote(Context ctx, long bookId, String chapterId, float chapterProgress, String noteText, String noteComment) {
        SQLiteDatabase db = ChitatelDatabaseHelper.getInstance(ctx).getDatabase(ctx);
        ContentValues values = new ContentValues();
        values.put("chapter_id", chapterId);
        values.put("book_id", bookId);
        values.put("chapter_progress", chapterProgress);
        values.put("added_date", System.currentTimeMillis());
        // Null text or comment is stored as "" because both columns are NOT NULL. Without this,
        // the insert would be rejected.
        values.put("note_text", noteText == null ? "" : noteText);
        values.put("note_comment", noteComment == null ? "" : noteComment);
        return db.insert("notes", null, values);
    }

    /**
     * Returns every note of the book in the order the query yields, or an empty array when it has
     * none. The loop reads exactly getCount rows, advancing after each one.
     */
    public static NoteData[] getNotes(Context ctx, long bookdataId) {
        SQLiteDatabase db = ChitatelDatabaseHelper.getInstance(ctx).getDatabase(ctx);
        Cursor cursor = db.query("notes", columns, "book_id = " + bookdataId, null, null, null, null);
        cursor.moveToFirst();
        NoteData[] datas = new NoteData[cursor.getCount()];
        for (int index = 0; index < datas.length; ++index) {
            datas[index] = readNote(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return datas;
    }

    /**
     * Returns the number of rows removed, which is 0 or 1 because _id is the primary key.
     */
    public static int deleteNote(Context ctx, long noteId) {
        SQLiteDatabase db = ChitatelDatabaseHelper.getInstance(ctx).getDatabase(ctx);
        return db.delete("notes", "_id = ?", new String[]{"" + noteId});
    }

    /**
     * Replaces only the comment and does not return the update count.
     */
    public static void updateNoteComment(Context ctx, long noteId, String noteComment) {
        SQLiteDatabase db = ChitatelDatabaseHelper.getInstance(ctx).getDatabase(ctx);
        ContentValues values = new ContentValues();
        values.put("note_comment", noteComment);
        db.update("notes", values, "_id = ?", new String[]{"" + noteId});
    }

    private static NoteData readNote(Cursor cursor) {
        NoteData data = new NoteData();
        data.rowId = cursor.getLong(0);
        data.bookId = cursor.getLong(1);
        data.chapterId = cursor.getString(2);
        data.chapterProgress = cursor.getFloat(3);
        data.addedDate = cursor.getLong(4);
        data.noteText = cursor.getString(5);
        data.noteComment = cursor.getString(6);
        return data;
    }

    /**
     * Precondition: a note with this rowId must exist. Otherwise moveToFirst finds no row and the
     * first read in readNote throws.
     */
    public static NoteData getNote(Context ctx, long rowId) {
        SQLiteDatabase db = ChitatelDatabaseHelper.getInstance(ctx).getDatabase(ctx);
        Cursor c = db.query("notes", columns, "_id = ?", new String[]{rowId + ""}, null, null, null);
        c.moveToFirst();
        NoteData result = readNote(c);
        c.close();
        return result;
    }

    /**
     * In-memory copy of one notes row; rowId holds _id and addedDate holds milliseconds.
     */
    public static class NoteData implements Parcelable {
        public long rowId;
        public long bookId;
        public String chapterId;
        public float chapterProgress;
        public long addedDate;
        public String noteText;
        public String noteComment;

        public NoteData() {
        }

        public int describeContents() {
            return 0;
        }

        /**
         * The Parcel constructor reads these fields back in exactly this order. A field added to
         * one must be added at the same place in the other.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(rowId);
            dest.writeLong(bookId);
            dest.writeString(chapterId);
            dest.writeFloat(chapterProgress);
            dest.writeLong(addedDate);
            dest.writeString(noteText);
            dest.writeString(noteComment);
        }

        /**
         * The platform looks up this public static CREATOR field to unparcel notes.
         */
        public static final Parcelable.Creator CREATOR = new NoteDataCreator();

        NoteData(Parcel parcel) {
            this.rowId = parcel.readLong();
            this.bookId = parcel.readLong();
            this.chapterId = parcel.readString();
            this.chapterProgress = parcel.readFloat();
            this.addedDate = parcel.readLong();
            this.noteText = parcel.readString();
            this.noteComment = parcel.readString();
        }
    }
}
