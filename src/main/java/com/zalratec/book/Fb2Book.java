/*
 * Turns a parsed FictionBook document into the Book view. The constructor runs Fb2Parser. With
 * fullParse it then builds the content tree from the parser's body sections, flattens that tree
 * into chapters and computes progress from each chapter's text length. The tree is built lazily
 * through getTree, and buildChapters is what first triggers it. Leaf sections longer than 15000
 * characters are split into child nodes of roughly 10000 characters, each ending at a sentence
 * boundary.
 */
package com.zalratec.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;

import com.zalratec.book.content.ContentNode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Fb2Book implements Book {
    private Context context;
    private Fb2Parser parser;
    private Bitmap cover;
    /**
     * Null until getTree first runs buildTree.
     */
    private ContentNode tree;
    private Chapter[] chapterArray;
    private float[] progress;

    /**
     * Without fullParse the parser skips bodies, so only title, authors and cover are available,
     * and chapterArray and progress stay null.
     */
    public Fb2Book(Context context, InputStream inputStream, boolean fullParse) {
        this.context = context;

        parser = new Fb2Parser(inputStream, fullParse);

        if (fullParse) {
            chapterArray = buildChapters();
            computeProgress();
        }
    }

    /**
     * Each entry is the share of all chapter text up to and including that chapter. Example:
     * lengths 100 and 300 give a total of 400 and progress 0.25, 1.0.
     */
    private void computeProgress() {
        int[] chapterLen = new int[chapterArray.length];
        int length = 0;

        for (int i = 0; i < chapterArray.length; i++) {
            chapterLen[i] = getChapterText(chapterArray[i].id).length();
            length += chapterLen[i];
        }

        this.progress = new float[chapterLen.length];
        int prev = 0;

        for (int i = 0; i < chapterLen.length; i++) {
            prev += chapterLen[i];
            this.progress[i] = (float)prev / length;
        }
    }

    public String getTitle() {
        return parser != null ? parser.getTitle() : "";
    }

    /**
     * Joins names with ", " and no trailing separator; counter only advances while a separator is
     * added, so it equals the current index. Example: [A, B, C] gives "A, B, C"; an empty list
     * gives "".
     */
    public String getAuthors() {
        String authors = "";

        if (parser != null) {
            List objs = parser.getAuthors();
            if (objs != null) {
                int counter = 0;

                for (Object obj : objs) {
                    authors += obj;

                    if (counter != objs.size() - 1) {
                        authors += ", ";
                        counter++;
                    }
                }
            }
        }

        return authors;
    }

    /**
     * Decodes the cover bytes on first call and caches the Bitmap; it stays null when the parser
     * kept no cover data.
     */
    public Bitmap getCover() {
        if (cover == null && parser != null && parser.getCoverData() != null) {
            cover = BitmapFactory.decodeByteArray(parser.getCoverData(), 0, parser.getCoverData().length);
        }

        return cover;
    }

    /**
     * Reads the tree field without building it, so getTree must have run first; the full-parse
     * constructor does this through buildChapters.
     */
    public String getChapterText(String chapterId) {
        return findChapterText(chapterId, tree);
    }

    public ContentNode getTree() {
        if (tree == null) {
            buildTree();
        }

        return tree;
    }

    public Chapter[] getChapters() {
        return chapterArray;
    }

    /**
     * Depth-first search. A direct child with a matching id returns its text; otherwise each
     * child's subtree is searched in order, and the first result that is not the shared "" literal
     * wins. A null id, or one that is the same object as the "root" or "" literal, returns the
     * first top-level node's text.
     */
    private String findChapterText(String chapterId, ContentNode parent) {
        if (chapterId == null || chapterId == "root" || chapterId == "") {
            return tree.children.get(0).getText();
        } else {
            for (int i = 0; i < parent.children.size(); i++) {
                if (parent.children.get(i).id.equals(chapterId)) {
                    return parent.children.get(i).getText().toString();
                } else {
                    String text = findChapterText(chapterId, parent.children.get(i));
                    if (text != "") {
                        return text.toString();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Each top-level section from every body becomes a root child with id root_<index>;
     * buildSection appends _<index> per level, so root_0_2 is the third subsection of the first
     * section.
     */
    private void buildTree() {

        tree = new ContentNode("root", "", "");

        for (int i = 0; i < parser.getBodies().size(); i++) {
            tree.children.add(buildSection("root" + "_" + String.valueOf(i), (Section) parser.getBodies().get(i)));
            Log.d("CreateChapterText", String.valueOf(i));
        }
    }

    /**
     * Pre-order walk below the root, so array order matches reading order and the indices line up
     * with computeProgress.
     */
    private Chapter[] buildChapters() {
        ArrayList<Chapter> tempArrayList = new ArrayList<Chapter>();

        collectChapters(getTree(), tempArrayList, 0);

        Chapter[] chapters = new Chapter[tempArrayList.size()];

        for (int i = 0; i < tempArrayList.size(); i++) {
            chapters[i] = tempArrayList.get(i);
        }

        return chapters;
    }

    /**
     * Root children get level 0, and each deeper step adds one. A title that is the same object as
     * the "" literal, as for untitled sections and split parts, is replaced by the book title.
     */
    private void collectChapters(ContentNode node, ArrayList<Chapter> appender, int level) {
        for (ContentNode i: node.children) {
            Chapter chapter = new Chapter();

            chapter.level = level;
            chapter.id = i.id;
            if (i.title == "") {
                chapter.title = this.getTitle();
            } else {
                chapter.title = i.title;
            }

            appender.add(chapter);

            collectChapters(i, appender, level + 1);
        }
    }

    /**
     * The escaped section markup is turned into plain text by Html.fromHtml, then normalized.
     * Sections with subsections keep their own text and recurse. A leaf over 15000 characters gets
     * empty text, and its content moves into split children; other leaves keep their text.
     */
    private ContentNode buildSection(String idSection, Section section) {
        ContentNode sectionNode;

        String text = Html.fromHtml(section.getText()).toString();
        text = TextFormatter.formatText(text);
        if (section.children.size() > 0) {

            sectionNode = new ContentNode(idSection, section.getTitle(), text);

            for (int i = 0; i < section.children.size(); i++) {
                sectionNode.children.add(buildSection(idSection + "_" + String.valueOf(i), section.children.get(i)));
            }
        } else if (text.length() > 15000) {
            sectionNode = new ContentNode(idSection, section.getTitle(), "");
            splitLongText(sectionNode, text);
        } else {
            sectionNode = new ContentNode(idSection, section.getTitle(), text);
        }
        return sectionNode;
    }

    // Splits long text into parts of about 10000 chars, each ending after ". "
    private void splitLongText(ContentNode parent, String value) {
        int offset = 0;
        int count = 10000;
        int chapternum = 0;
        String part;
        while (offset < value.length()) {
            // The rest fits in one part, so it becomes the last child and the loop ends.
            if ((offset + count) >= value.length()) {
                part = value.substring(offset);
                parent.children.add(new ContentNode(parent.id + "_se_cha__" + String.valueOf(chapternum), "", part));
                break;
            }
            // Take 10000 characters, then append one character at a time until a period followed
            // by a space has been added. Example: if "end. Next" starts at the cut, the part grows
            // through "end. " and the next part begins at "Next".
            part = value.substring(offset, offset + count);
            offset += count;
            while (offset < value.length()) {
                part += value.charAt(offset);
                if (value.charAt(offset-1) == '.' && value.charAt(offset) == ' ') {
                    break;
                }
                offset++;
            }
            parent.children.add(new ContentNode(parent.id + "_se_cha__" + String.valueOf(chapternum), "", part));
            // Step past the space already appended, so it is not repeated at the start of the next
            // part.
            offset++;
            chapternum++;
        }

    }

    public float[] getProgress() {
        return progress;
    }
}
