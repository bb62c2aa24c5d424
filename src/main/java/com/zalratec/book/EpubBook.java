/*
 * Adapts an EPUB read by epublib to the Book interface. When cache is set, the constructor turns
 * each HTML resource of the table of contents into a ContentNode under a root, splitting long text
 * into parts, then flattens that tree into a chapter list and computes each chapter's cumulative
 * share of the total text. Without cache, the tree, chapter list and progress stay null, so
 * getChapterText, getChapters and getProgress depend on the constructor having built them.
 */
package com.zalratec.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;

import com.zalratec.book.content.ContentNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EpubBook implements Book {

  private Context context;
  private nl.siegmann.epublib.domain.Book book;
  private ContentNode rootSection;
  private Chapter[] tocReferences;
  private float[] cumulativeProgress;

  public EpubBook(Context context, InputStream file, boolean cache) throws IOException {
    setContext(context);
    nl.siegmann.epublib.epub.EpubReader reader = new nl.siegmann.epublib.epub.EpubReader();
    book = reader.readEpub(file);
    // computeProgress reads chapter texts through getChapterText, so buildSections must run first.
    if (cache) {
      buildSections();
      computeProgress();
    }
  }

  private void computeProgress() {
    int[] chapterLengths = new int[tocReferences.length];
    int len = 0;
    for (int i = 0; i < tocReferences.length; i++) {
      chapterLengths[i] = getChapterText(tocReferences[i].id).length();
      len += chapterLengths[i];
    }
    cumulativeProgress = new float[chapterLengths.length];
    int prev = 0;
    for (int i = 0; i < cumulativeProgress.length; i++) {
      prev += chapterLengths[i];
      // Example: chapter lengths 100 and 300 give 0.25 and 1.0; the last value is 1 unless all
      // chapters are empty.
      cumulativeProgress[i] = (float) prev / (float) len;
    }
  }

  private void buildSections() throws IOException {
    int id = 0;
    rootSection = new ContentNode("root", "Root", "");
    for (nl.siegmann.epublib.domain.Resource page : book.getTableOfContents().getAllUniqueResources()) {
      // id counts every resource, including skipped non-HTML ones, so section ids can have gaps.
      id++;
      if (page.getMediaType().getDefaultExtension().contains("htm")) {
        String name = "Раздел " + String.valueOf(id);
        if (page.getTitle() != null && !page.getTitle().trim().isEmpty()) {
          // The title is converted from HTML to plain text with newlines and tabs removed.
          name = Html.fromHtml(page.getTitle()).toString().replace("\n", "").replace("\t", "").replace("\r\n", "");
        }
        String htmlContent = Html.fromHtml(new String(page.getData())).toString();
        String fullContent = TextFormatter.formatText(htmlContent);
        ContentNode section;

        // Long sections are split into sentence-aligned parts.
        if (fullContent.length() > 15000) {
          // A split section keeps no text of its own; its parts become its children with ids such
          // as 3_se_cha__0, 3_se_cha__1.
          section = new ContentNode(String.valueOf(id), name, "");
          splitSection(section, fullContent);
        } else {
          section = new ContentNode(String.valueOf(id), name, fullContent);
        }
        rootSection.children.add(section);
      }
    }
    ArrayList<Chapter> tocTemp = new ArrayList<>();
    // Depth 0 holds the top-level sections and depth 1 their parts; an untitled node, such as a
    // split part, takes the book title.
    collectTocReferences(rootSection, tocTemp, 0);
    tocReferences = new Chapter[tocTemp.size()];
    for (int i = 0; i < tocTemp.size(); i++) {
      tocReferences[i] = tocTemp.get(i);
    }
    Log.i("epublib", "STOP");
  }

  private void collectTocReferences(ContentNode section, ArrayList<Chapter> collection, int depth) {
    Chapter reference;
    for (ContentNode subSection : section.children) {
      reference = new Chapter();
      reference.level = depth;
      reference.id = subSection.id;
      if (subSection.title.isEmpty()) {
        reference.title = getTitle();
      } else {
        reference.title = subSection.title;
      }
      collection.add(reference);
      collectTocReferences(subSection, collection, depth + 1);
    }
  }

  private void splitSection(ContentNode section, String content) {
    String sectionPart;
    int step = 10000;
    int index = 0;
    int sectionId = 0;
    while (index < content.length()) {
      // The final piece takes the rest of the text once fewer than step chars remain.
      if (index + step >= content.length()) {
        sectionPart = content.substring(index);
        section.children.add(new ContentNode(section.id + "_se_cha__" + String.valueOf(sectionId), "", sectionPart));
        break;
      }
      sectionPart = content.substring(index, (index += step));
      // Extend the part up to the end of the current sentence.
      for (; index < content.length(); index++) {
        sectionPart += content.charAt(index);
        // A part ends at the first space after a period at or beyond the step mark, and that space
        // is included; e.g. from 10000 it scans to the next period-space pair.
        if ((content.charAt(index - 1) == '.') && (content.charAt(index) == ' ')) {
          break;
        }
      }
      section.children.add(new ContentNode(section.id + "_se_cha__" + String.valueOf(sectionId), "", sectionPart));
      sectionId++;
      // Moves past the space that ended the part, so the next part starts at the following char;
      // without a sentence end the rest was already taken.
      index++;
    }
  }

  @Override
  public String getTitle() {
  	try {
  		String title = book.getTitle();
  		// Newlines and tabs are removed after trimming; a missing title falls back to a fixed
  		// default string.
  		title = title.trim().replace("\n", "").replace("\t", "").replace("\r\n", "");
  		return title;
  	}  catch (Exception ex) {
  		return "Хорошая книга";
  	}
  }

  @Override
  public String getAuthors() {
  	try {
  		// Only the first author is used; missing authors or metadata give a fixed default string.
  		String authors = book.getMetadata().getAuthors().get(0).toString();
  		authors = authors.replace("\n", "").replace("\t", "").replace("\r\n", "");
  		return authors;
  	} catch (Exception ex) {
  		return "Знаменитый автор";
  	}
  }

  @Override
  public Bitmap getCover() {
    Bitmap res  = null;
    try {
      // Yields null when there is no cover image or it cannot be decoded.
      res = BitmapFactory.decodeStream(book.getCoverImage().getInputStream());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return res;
  }

  @Override
  public String getChapterText(String id) {
    // Searches two levels only, top-level sections and their direct parts; an unknown id yields an
    // empty string.
    for (ContentNode chap : rootSection.children) {
      if (chap.id.equals(id)) {
        return chap.getText();
      }
      for (ContentNode subChap : chap.children) {
        if (subChap.id.equals(id)) {
          return subChap.getText();
        }
      }
    }
    return "";
  }

  public void setContext(Context context) {
    this.context = context;
  }

  @Override
  public ContentNode getTree() {
    return rootSection;
  }

  @Override
  public Chapter[] getChapters() {
    return tocReferences;
  }

  @Override
  public float[] getProgress() {
    return cumulativeProgress;
  }

}
