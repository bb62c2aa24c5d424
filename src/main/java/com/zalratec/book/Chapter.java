/*
 * Flat chapter entry: a content-node id, its nesting depth and a display title.
 */
package com.zalratec.book;

public class Chapter {
    public String id;
    public int level;
    public String title;
}
