package com.zalratec.book.content;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a book's content tree; the title is kept as the same reference that was passed in.
 */
public class ContentNode {
    public String id;
    public String title;
    public List<ContentNode> children;
    private String text;

    public ContentNode(String id, String title, String text) {
        this.id = id;
        this.title = title;
        this.text = text;
        children = new ArrayList<ContentNode>();
    }

    public String getText() {
        return text;
    }
}
