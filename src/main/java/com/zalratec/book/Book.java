/*
 * Common view of a loaded book: title, authors, cover, a content tree, a flat chapter list and
 * cumulative progress fractions.
 */
package com.zalratec.book;

import android.graphics.Bitmap;

import com.zalratec.book.content.ContentNode;

public interface Book {
    public String getTitle();
    public String getAuthors();
    public Bitmap getCover();
    public String getChapterText(String chapterId);
    public ContentNode getTree();
    public Chapter[] getChapters();
    public float[] getProgress();
}
