/*
 * Plain holder for one proc_books row, filled by readProcBook.
 */
package com.pelrolia.chitatelapp.database.table;

public class ProcBook {
    public long rowId;
    public long bookId;
    public String url;
}
