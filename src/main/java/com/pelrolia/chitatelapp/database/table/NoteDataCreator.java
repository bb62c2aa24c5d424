/*
 * Rebuilds NoteTable.NoteData objects from a Parcel for that class's CREATOR. The untyped
 * Parcelable.Creator methods delegate to typed helpers, which call the package-private Parcel
 * constructor or allocate an empty array of the requested size.
 */
package com.pelrolia.chitatelapp.database.table;

import android.os.Parcel;
import android.os.Parcelable;

class NoteDataCreator implements Parcelable.Creator {
    public NoteTable.NoteData createNoteData(Parcel parcel) {
        return new NoteTable.NoteData(parcel);
    }

    public NoteTable.NoteData[] createNoteDataArray(int size) {
        return new NoteTable.NoteData[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createNoteData(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.createNoteDataArray(size);
    }
}
