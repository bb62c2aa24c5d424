/*
 * Plain holder for one cachetable row, filled by CacheTable.readCacheRecord; rowId holds _id.
 */
package com.pelrolia.chitatelapp.database.table;

public class CacheRecord {
    public long rowId;
    public long bookId;
    public int chapNum;
    public String chapId;
    public String title;
    public int depth;
    public String textColumn;
    public String weight;
}
