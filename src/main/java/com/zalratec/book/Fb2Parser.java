/*
 * Reads a FictionBook XML stream with a pull parser in one pass from the constructor, collecting
 * the book title, author names, the cover image bytes and, when fullParse is set, the sections of
 * every body. The top-level loop hands description, body and binary elements to recursive readers
 * that consume an element through its end tag, and skipElement discards the rest. The cover takes
 * two steps: the coverpage image href is saved while reading the description, and a later binary
 * whose id matches it is Base64-decoded. A binary that comes before the description is therefore
 * skipped. The stopped flag lets malformed XML in a section or binary end parsing early while
 * keeping what was read.
 */
package com.zalratec.book;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Fb2Parser {
    /**
     * When false, body elements are skipped, so only the description and the cover binary are
     * read.
     */
    private boolean fullParse;
    private String title;
    /**
     * One name string per author element, in document order.
     */
    private List authors;
    private byte[] coverData;
    /**
     * Href taken from the coverpage image; binaries are only examined once it is set.
     */
    private String coverHref;
    /**
     * Top-level Section objects from all bodies, in document order.
     */
    private List bodies;
    /**
     * Set when a section or binary meets malformed XML; parse and parseBody then return at once.
     */
    private boolean stopped;
    /**
     * Set after the matching binary is decoded, so later binaries are skipped.
     */
    private boolean binaryDone;

    public Fb2Parser(InputStream stream, boolean fullParse) {
        authors = new ArrayList();

        bodies = new ArrayList();
        binaryDone = false;
        this.fullParse = fullParse;
        parse(stream);
    }

    public List getAuthors() {
        return authors;
    }

    public List getBodies() {
        return bodies;
    }

    private void parse(InputStream stream) {
        int bodyCount = 0;
        int descCount = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);

            // Moves to the root element; require throws unless it is FictionBook.
            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, null, "FictionBook");

            // nextTag lands on the root's end tag once every child has been handled, since each
            // handler leaves the parser on its own element's end tag.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                if (name.equals("description")) {
                    parseDescription(parser);
                    descCount += 1;
                } else if (name.equals("body")) {

                    if (fullParse) {
                        parseBody(parser);
                        bodyCount += 1;

                        if (stopped) {
                            return;
                        }
                    } else {
                        skipElement(parser);
                    }
                } else if (name.equals("binary") && !binaryDone && coverHref != null) {
                    parseBinary(parser);

                    if (stopped) {
                        return;
                    }

                } else {
                    skipElement(parser);
                }
            }
        } catch (XmlPullParserException expr) {

            expr.printStackTrace();

            // An error is swallowed when a full parse has already finished a body, or a
            // metadata-only parse has already finished a description; otherwise it becomes
            // Fb2ParseException. Example: fullParse with bodyCount 1 keeps the partial book.
            if (!fullParse || bodyCount <= 0) {
                if (fullParse || descCount <= 0) {
                    throw new Fb2ParseException("Cannot parse fb2 exception" + expr.getLocalizedMessage());
                }
            }
        } catch (IOException expr) {
            // IO errors propagate unchanged even though parse declares no checked exceptions.
            throw sneakyThrow(expr);
        }
    }

    /**
     * Uses next rather than nextTag, so text between children is stepped over; only title-info is
     * read.
     */
    private void parseDescription(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("title-info")) {
                parseTitleInfo(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * A later book-title overwrites an earlier one; each author element appends one name.
     */
    private void parseTitleInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String s = parser.getName();

            if (s.equals("author")) {
                authors.add(parseAuthor(parser));
            } else if (s.equals("book-title")) {
                setTitle(parseBookTitle(parser));
            } else if (s.equals("coverpage")) {
                parseCoverpage(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Missing parts stay empty, and trim drops the joining space, so an author with only a last
     * name yields just that name.
     */
    private String parseAuthor(XmlPullParser parser) throws XmlPullParserException, IOException {
        String firstName = "";
        String lastName = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String s = parser.getName();

            if (s.equals("first-name")) {
                firstName = parseFirstName(parser);
            } else if (s.equals("last-name")) {
                lastName = parseLastName(parser);
            } else {
                skipElement(parser);
            }
        }

        return (firstName + " " + lastName).trim();
    }

    /**
     * The require calls check that the parser starts on this element's start tag and finishes on
     * its end tag.
     */
    private String parseLastName(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "last-name");
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "last-name");
        return name;
    }

    private String parseFirstName(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "first-name");
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "first-name");
        return name;
    }

    private String parseBookTitle(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "book-title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "book-title");
        return title;
    }

    private void parseCoverpage(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String s = parser.getName();

            if (s.equals("image")) {
                parseImage(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Any attribute whose name contains href counts; with namespace processing off, a prefixed
     * name such as l:href matches too.
     */
    private void parseImage(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "image");

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).contains("href")) {
                coverHref = parser.getAttributeValue(i);
            }
        }

        // If the parser is not on the end tag, the catch moves one event forward, which reaches
        // the end tag of an empty image element, where parseCoverpage continues.
        try {
            parser.require(XmlPullParser.END_TAG, null, "image");
        } catch (Exception expr) {
            expr.printStackTrace();
            parser.next();
        }
    }

    /**
     * Each section directly inside a body becomes one bodies entry; other children of the body are
     * skipped.
     */
    private void parseBody(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String s = parser.getName();

            if (s.equals("section")) {
                bodies.add(parseSection(parser, null));

                if (stopped) {
                    return;
                }
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Collects escaped text, title markup and other elements re-serialized as tags. Nested
     * sections become children and add nothing to this text. On malformed XML it sets stopped and
     * returns what it has.
     */
    private Section parseSection(XmlPullParser parser, Section parent) throws IOException {
        String sectionText = "";
        String sectionTitle = "";
        Section section = new Section("", "");
        section.parent = parent;

        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    // Text is HTML-escaped, so the Html.fromHtml call in Fb2Book restores it
                    // instead of reading it as markup.
                    sectionText += TextUtils.htmlEncode(parser.getText());
                } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String s = parser.getName();

                    if (s.equals("title")) {
                        // The title markup goes both into the running text and into the section
                        // title.
                        String title = readTitle(parser);
                        sectionText += title;
                        sectionTitle = title;
                    } else if (s.equals("section")) {
                        section.children.add(parseSection(parser, section));
                    } else {
                        // Other elements are rebuilt as tags around their inner markup; the outer
                        // tag loses its attributes, and the added spaces become whitespace in the
                        // plain text.
                        String infix = "<" + s + "> " + readInnerXml(parser) + " </" + s + ">";
                        sectionText += infix;
                    }
                }
            }
        } catch (XmlPullParserException expr) {
            expr.printStackTrace();
            stopped = true;
        }

        section.setTitle(sectionTitle);
        section.setText(sectionText);

        return section;
    }

    private void parseBinary(XmlPullParser parser) throws IOException {
        try {

            String binaryId = parser.getAttributeValue(null, "id");

            // Whole-id match, with or without the "#", so an href of "#cover.jpg" matches id
            // "cover.jpg", while "#1cover.jpg" does not.
            if (coverHref.equals("#" + binaryId) || coverHref.equals(binaryId)) {
                // nextText reads the Base64 content and leaves the parser on the binary end tag,
                // for matching and non-matching ids alike.
                String content = parser.nextText();
                decodeCover(content);
                this.binaryDone = true;
            } else {
                parser.nextText();
            }

        } catch (XmlPullParserException expr) {
            expr.printStackTrace();
            stopped = true;
        }
    }

    private void decodeCover(String data) {
        // The decoded bytes replace any earlier cover data.
        byte[] bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
        setCoverData(bytes);
    }

    // Reads the current element's content back as markup, without its own tags
    public static String readInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // count tracks open elements, including the current one. The end tag that brings it to
        // zero is not written, so the parser is left on the element's own end tag. Nested start
        // tags keep their attributes and get a space before the closing bracket: from a p element
        // holding "a<b>c</b>" the result is "a<b >c</b>".
        StringBuilder builder = new StringBuilder();
        int count = 1;
        while (count != 0) {
            switch (parser.next()) {
                default:
                    builder.append(TextUtils.htmlEncode(parser.getText()));
                    break;
                case XmlPullParser.START_TAG: {
                    count++;
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        sb.append(parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\" ");
                    }

                    builder.append("<" + parser.getName() + " " + sb.toString() + ">");
                    break;
                }
                case XmlPullParser.END_TAG: {
                    count--;

                    if (count > 0) {
                        builder.append("</" + parser.getName() + ">");
                    }

                    break;
                }
            }
        }

        return builder.toString();
    }

    /**
     * Titles keep their inner markup, so a title holding a p element with "One" yields "<p
     * >One</p>", which Fb2Book later uses as a chapter title.
     */
    private String readTitle(XmlPullParser parser) throws XmlPullParserException, IOException {
        return readInnerXml(parser);
    }

    /**
     * Must start on a start tag; it tracks depth, drops all content and returns on the matching
     * end tag.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int count = 1;

        while (count != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    count--;
                    break;

                case XmlPullParser.START_TAG:
                    count++;
                    break;
            }
        }
    }

    /**
     * Returns the element's text and leaves the parser on its end tag; for an empty element next
     * already reaches the end tag, and "" is returned.
     */
    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = "";
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }

        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getCoverData() {
        return coverData;
    }

    public void setCoverData(byte[] coverData) {
        this.coverData = coverData;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets the
        // original checked exception be thrown as is.
        throw (T) thrown;
    }

}
