/*
 * Mutable node of the parsed section tree: title and text held as escaped markup, child sections
 * in document order, and a back link to the enclosing section, null at top level.
 */
package com.zalratec.book;

import java.util.ArrayList;

public class Section {
    private String title;
    private String text;
    public ArrayList<Section> children;
    public Section parent;

    public Section(String title, String text) {
        children = new ArrayList<Section>();
        parent = null;
        setTitle(title);
        setText(text);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
