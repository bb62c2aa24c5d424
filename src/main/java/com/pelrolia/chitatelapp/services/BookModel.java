/*
 * Adapts a list of cached chapter records to the Book interface. The constructor runs
 * buildChapters once. That pass fills the parallel arrays chapters and durations, plus a flat tree
 * with one child per record, all indexed by the record's position in the list. getChapterText does
 * not use the tree; it searches the retained records by chapter id. The getters return the
 * internal arrays and tree themselves, so callers share them with this object.
 */
package com.pelrolia.chitatelapp.services;

import android.graphics.Bitmap;

import com.pelrolia.chitatelapp.database.table.CacheRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class BookModel
  implements com.zalratec.book.Book
{
  private com.zalratec.book.Chapter chapters[];
  public float durations[];
  private com.zalratec.book.content.ContentNode tree;
  public Bitmap cover;
  public String title;
  public String author;
  /**
   * Raw list whose elements are cast to CacheRecord; any other element type throws
   * ClassCastException during construction or lookup.
   */
  private ArrayList items;
  final BookProcessorService service;

public BookModel(BookProcessorService service, String title, String author, Bitmap cover, ArrayList items)
  {
	  this.service = service;
    this.title = title;
    this.author = author;
    this.cover = cover;
    this.items = items;
    buildChapters(items);
  }

  private void buildChapters(ArrayList arraylist)
  {
    chapters = new com.zalratec.book.Chapter[arraylist.size()];
    durations = new float[arraylist.size()];
    tree = new com.zalratec.book.content.ContentNode("root", "", "");
    int i = 0;
    for (Iterator iterator = arraylist.iterator(); iterator.hasNext();)
    {
      CacheRecord cachetable = (CacheRecord)iterator.next();
      com.zalratec.book.Chapter chapter = new com.zalratec.book.Chapter();
      com.zalratec.book.content.ContentNode node;
      chapter.level = cachetable.depth;
      chapter.id = cachetable.chapId;
      chapter.title = cachetable.title;
      chapters[i] = chapter;
      // weight is held as a string, so a non-numeric value throws NumberFormatException and
      // construction fails.
      durations[i] = Float.parseFloat(cachetable.weight);
      // The node id is the list index as text, so node "0" lines up with chapters[0] and
      // durations[0].
      node = new com.zalratec.book.content.ContentNode(String.valueOf(i), cachetable.title, cachetable.textColumn);
      tree.children.add(node);
        i++;
    }

  }

  @Override
  public String getTitle()
  {
    return title;
  }

  @Override
  public String getAuthors()
  {
    return author;
  }

  @Override
  public Bitmap getCover()
  {
    return cover;
  }

  @Override
  public com.zalratec.book.content.ContentNode getTree()
  {
    return tree;
  }

  @Override
  public String getChapterText(String s)
  {
    // Returns the empty string when no record has id s; with duplicate ids the first record in
    // list order wins.
    String res = "";
    for (Iterator iterator = items.iterator(); iterator.hasNext();)
    {
      CacheRecord cachetable = (CacheRecord)iterator.next();
      if (cachetable.chapId.equals(s))
      {
        res = cachetable.textColumn;
        break;
      }
    }

    return res;
  }

  @Override
  public com.zalratec.book.Chapter[] getChapters()
  {
    return chapters;
  }

  @Override
  public float[] getProgress()
  {
    // Returns the weights parsed in buildChapters, indexed the same way as getChapters.
    return durations;
  }
}
