/*
 * Plain holder for one bookmarks row, filled by BookmarkTable.readBookmark.
 */
package com.pelrolia.chitatelapp.database.table;

public class Bookmark {
    public long rowId;
    public long bookId;
    public String chapterId;
    public String chapterTitle;
    public float chapterProgress;
    public long addedDate;
}
