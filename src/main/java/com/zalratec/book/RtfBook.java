/*
 * Book built from an RTF stream. rtfparserkit converts the stream to plain text, which is cut into
 * numbered sections. Each section is formatted and kept as a child of one root node, with a flat
 * Chapter array in the same order. The three parse steps must run in this order: buildChapters
 * reads the buffer that convertStream fills, and computeProgress reads the tree that buildChapters
 * builds. Chapter text is then looked up by section id.
 */
package com.zalratec.book;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalratec.book.content.ContentNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * RTF book converted to plain text and cut into fixed-size chunks; title and author are fixed
 * strings, not taken from the input.
 */
public class RtfBook implements Book {
    private Context context;

    private String title;
    private String author;
    private ContentNode tree;
    private Chapter[] chapters;

    /**
     * Holds the converted text bytes between convertStream and buildChapters.
     */
    private ByteArrayOutputStream buffer;
    private float[] progress;
    /**
     * First the raw character count used for slicing, then overwritten by computeProgress with the
     * total formatted length.
     */
    private int length;

    public RtfBook(Context context, InputStream inputStream, boolean fullParse) throws IOException {
        this.context = context;
        this.title = "Отличная книга";
        this.author = "Знаменитый автор";

        // Without a full parse, tree, chapters and progress stay null.
        if (fullParse) {
            // An IOException while reading the stream propagates out of the constructor.
            convertStream(inputStream);
            buildChapters();
            computeProgress();
        }
    }

    private void convertStream(InputStream inputStream) throws IOException {
        com.rtfparserkit.parser.RtfStreamSource wrappedStream = new com.rtfparserkit.parser.RtfStreamSource(inputStream);
        buffer = new ByteArrayOutputStream();
        com.rtfparserkit.converter.text.StreamTextConverter parser = new com.rtfparserkit.converter.text.StreamTextConverter();
        parser.convert(wrappedStream, buffer, Charset.defaultCharset().name());
    }

    private void buildChapters() {
        tree = new ContentNode("root", "Root", "");
        // One counter supplies both the id and the title number, starting at 1.
        int count = 1;

        ArrayList<Chapter> arrayList = new ArrayList<Chapter>();
        // Decodes with the platform default charset, the same one named when the bytes were
        // written.
        String content = new String(buffer.toByteArray());
        // Empty content skips the loop, leaving no sections, an empty chapters array and, later,
        // an empty progress array.
        length = content.length();
        int offset = 0;
        // 50000-char chunks with ids "1", "2"... e.g. 120000 chars give three sections of 50000,
        // 50000 and 20000.
        int sectionLength = 50000;

        while (offset < length) {
            String title = "Раздел " + String.valueOf(count);
            String id = String.valueOf(count);
            String text;
            // The comparison is strict: exactly 50000 remaining characters go to the else branch,
            // so 100000 characters give two sections.
            if ((length - offset) > sectionLength) {
                text = content.substring(offset, offset + sectionLength);
                offset += sectionLength;
            } else {
                text = content.substring(offset);
                offset = length;
            }

            // Formatting runs after slicing, so stored sections need not be 50000 characters long.
            text = TextFormatter.formatText(text);

            ContentNode contentNode = new ContentNode(id, title, text);
            // Tree children and chapters are added together, so index i refers to the same section
            // in both.
            tree.children.add(contentNode);

            Chapter chapter = new Chapter();
            chapter.id = id;
            // All sections are top-level; there is no nesting.
            chapter.level = 0;
            chapter.title = title;
            arrayList.add(chapter);
            count++;
        }

        chapters = new Chapter[arrayList.size()];

        int index = 0;
        for (Chapter i: arrayList) {
            chapters[index] = i;
            index++;
        }
    }

    /**
     * Numerators and length both use formatted chunk lengths, so the last entry is 1.0.
     */
    private void computeProgress() {
        this.progress = new float[tree.children.size()];
        int prev = 0;
        // Resets length so it becomes the sum of the formatted section lengths.
        this.length = 0;
        for (ContentNode node: tree.children) {
            this.length += node.getText().length();
        }

        for (int i = 0; i < tree.children.size(); i++) {
            prev += tree.children.get(i).getText().length();
            // Running total over the total, cast to float. For example, formatted lengths 40 and
            // 60 give 0.4 and 1.0.
            this.progress[i] = (float)prev / this.length;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAuthors() {
        return author;
    }

    @Override
    public Bitmap getCover() {
        // RTF input supplies no cover image.
        return null;
    }

    @Override
    public ContentNode getTree() {
        return tree;
    }

    @Override
    public String getChapterText(String chapterId) {
        // Linear scan by id; an unknown id gives null.
        for (ContentNode node: tree.children) {
            if (node.id.equals(chapterId)) {
                return node.getText();
            }
        }

        return null;
    }

    @Override
    public Chapter[] getChapters() {
        // Null unless the book was built with fullParse.
        return chapters;
    }

    @Override
    public float[] getProgress() {
        return progress;
    }
}
