/*
 * Loads a text file as a Book with a fixed title and author and no cover. With fullConvert, the
 * constructor reads the whole file into a byte buffer in a detected charset. It then cuts the
 * decoded text into flat 50000-character sections, which become both the root's children and
 * level-0 chapters, and computes progress from the formatted section lengths. Without fullConvert,
 * tree, chapters and progress stay null, so getChapterText needs a full conversion.
 */
package com.zalratec.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zalratec.book.content.ContentNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Like RtfBook, but for plain text: it reads the file at uri.getPath() in a detected charset, so
 * uri must carry a file path.
 */
public class FileBook implements Book {
    private Context context;

    private String title;
    private String author;
    private ContentNode tree;
    private Chapter[] chapters;
    /**
     * File contents re-encoded in charset; buildChapters decodes them again with the same charset.
     */
    private ByteArrayOutputStream buffer;
    private float[] progress;
    /**
     * Holds the raw decoded character count in buildChapters, then computeProgress overwrites it
     * with the total formatted length.
     */
    private int length;
    private Charset charset;

    public FileBook(Context context, InputStream inputStream, Uri uri, boolean fullConvert) {
        this.context = context;
        this.title = "Отличная книга";
        this.author = "Знаменитый автор";

        if (fullConvert) {
            readFile(inputStream, uri);
            buildChapters();
            computeProgress();
        }
    }

    private void readFile(InputStream inputStream, Uri uri) {
        String[] defaultEncodingDetect = new String[]{
                "UTF-8",
                "windows-1253",
                "windows-1251",
                "windows-1252",
                "ISO-8859-7",
                "Cp1251",
                "Cp1252",
                "Cp1253"
        };
        EncodingDetector encodingDetector = new EncodingDetector();

        // Fallback if detection throws: the platform default charset.
        charset = Charset.defaultCharset();
        try {
            charset = encodingDetector.detect(new File(uri.getPath()), defaultEncodingDetect);
        } catch (Exception expr) {
            expr.printStackTrace();
        }

        BufferedReader reader = null;
        try {
            // Reads character by character and writes each character back in the same charset, so
            // buffer holds the file re-encoded.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(uri.getPath()), charset));

            buffer = new ByteArrayOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(buffer, charset));

            for (int c = reader.read(); c != -1; c = reader.read()) {
                writer.write(c);
            }

            // Closing the writer flushes its buffered characters into buffer before buildChapters
            // reads it.
            writer.close();
        } catch (IOException expr) {
            throw sneakyThrow(expr);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException expr) {
                    expr.printStackTrace();
                }
            }
        }
    }

    /**
     * Raw text is cut into 50000-character slices before formatting, so a slice boundary can fall
     * inside a word. Ids and title numbers count from 1: 120000 characters give ids 1, 2 and 3
     * with 50000, 50000 and 20000 characters.
     */
    private void buildChapters() {
        tree = new ContentNode("root", "Root", "");
        int count = 1;

        ArrayList<Chapter> arrayList = new ArrayList<Chapter>();
        String content = new String(buffer.toByteArray(), charset);
        length = content.length();
        int offset = 0;
        int sectionLength = 50000;

        while (offset < length) {
            String title = "Раздел " + String.valueOf(count);
            String id = String.valueOf(count);
            String text;
            // Exactly 50000 remaining characters take the else branch and form the final section.
            if ((length - offset) > sectionLength) {
                text = content.substring(offset, offset + sectionLength);
                offset += sectionLength;
            } else {
                text = content.substring(offset);
                offset = length;
            }

            text = TextFormatter.formatText(text);

            ContentNode contentNode = new ContentNode(id, title, text);
            tree.children.add(contentNode);

            Chapter chapter = new Chapter();
            chapter.id = id;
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
        this.length = 0;
        for (ContentNode node: tree.children) {
            this.length += node.getText().length();
        }

        // Example: formatted lengths 40 and 60 give a total of 100 and progress 0.4, 1.0.
        for (int i = 0; i < tree.children.size(); i++) {
            prev += tree.children.get(i).getText().length();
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
        return null;
    }

    @Override
    public ContentNode getTree() {
        return tree;
    }

    @Override
    public String getChapterText(String chapterId) {
        // Only root children are searched; an unknown id returns null, where Fb2Book returns an
        // empty string.
        for (ContentNode node: tree.children) {
            if (node.id.equals(chapterId)) {
                return node.getText();
            }
        }

        return null;
    }

    @Override
    public Chapter[] getChapters() {
        return chapters;
    }

    @Override
    public float[] getProgress() {
        return progress;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
