package com.pelrolia.chitatelapp.services;

import android.graphics.Bitmap;

import com.pelrolia.chitatelapp.database.table.CacheRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class BookModel
  implements com.a.a.h
{
  private com.a.a.i chapters[];
  public float durations[];
  private com.a.a.a.a_2 tree;
  public Bitmap cover;
  public String title;
  public String author;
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
    chapters = new com.a.a.i[arraylist.size()];
    durations = new float[arraylist.size()];
    tree = new com.a.a.a.a_2("root", "", "");
    int i = 0;
    for (Iterator iterator = arraylist.iterator(); iterator.hasNext();)
    {
      CacheRecord cachetable = (CacheRecord)iterator.next();
      com.a.a.i chapter = new com.a.a.i();
      com.a.a.a.a_2 node;
      chapter.c = cachetable.depth;
      chapter.a = cachetable.chapId;
      chapter.b = cachetable.title;
      chapters[i] = chapter;
      durations[i] = Float.parseFloat(cachetable.weight);
      node = new com.a.a.a.a_2(String.valueOf(i), cachetable.title, cachetable.textColumn);
      tree.c.add(node);
        i++;
    }

  }

  @Override
  public String a()
  {
    return title;
  }

  @Override
  public String b()
  {
    return author;
  }

  @Override
  public Bitmap c()
  {
    return cover;
  }

  @Override
  public com.a.a.a.a_2 d()
  {
    return tree;
  }

  @Override
  public String a(String s)
  {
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
  public com.a.a.i[] e()
  {
    return chapters;
  }

  @Override
  public float[] f()
  {
    return durations;
  }
}
