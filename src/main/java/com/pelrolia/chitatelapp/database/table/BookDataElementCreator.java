/*
 * Rebuilds BookDataTable.BookDataElement objects from a Parcel for that class's CREATOR. The
 * untyped Parcelable.Creator methods delegate to typed helpers, which call the element's
 * package-private Parcel constructor or allocate an empty array of the requested size.
 */
package com.pelrolia.chitatelapp.database.table;

import android.os.Parcel;
import android.os.Parcelable;

class BookDataElementCreator implements Parcelable.Creator {
    public BookDataTable.BookDataElement createElement(Parcel parcel) {
        return new BookDataTable.BookDataElement(parcel);
    }

    public BookDataTable.BookDataElement[] createElementArray(int size) {
        return new BookDataTable.BookDataElement[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createElement(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.createElementArray(size);
    }
}
