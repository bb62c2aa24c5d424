/*
 * Opens a book file given by a Uri and picks a parser for it as soon as it is constructed. A .zip
 * path is first unpacked entry by entry into numbered sibling directories, and the first entry
 * that loads becomes the book. If that yields nothing, the path itself is loaded. Loading tries
 * RTF, TXT, FB2 and EPUB in that order, choosing by whether the path contains the extension, and
 * the resulting Book is read through getParser.
 */
package com.zalratec.book;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class BookLoader {

  Book parser;
  private Uri uri;
  private Context context;

  public BookLoader(Context context, Uri uri, boolean cache) {
    this.uri = uri;
    this.context = context;
    load(cache);
  }

  private void load(boolean cache) {
    try {
      // Any failure in the zip attempt, including an exception thrown out of it, falls back to
      // loading the Uri's path directly.
      if (tryUnzip(context, uri.getPath(), "", cache)) {
        return;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    loadDocument(uri, cache);
  }

  @SuppressWarnings("CallToPrintStackTrace")
  private boolean tryUnzip(Context context, String path, String extractPath, boolean cache) {
    boolean result = false;
    try {
      if (path.endsWith(".zip")) {
        net.lingala.zip4j.core.ZipFile zip = new net.lingala.zip4j.core.ZipFile(path);
        List<net.lingala.zip4j.model.FileHeader> entries = zip.getFileHeaders();
        if (entries == null) {
          return result;
        }
        for (int i = 0; i < entries.size(); i++) {
          try {
            // Each entry gets its own directory, e.g. entry 2 of book.zip goes under book.zip.2;
            // mkdirs runs before the containment check.
            File f = new File(path + "." + String.valueOf(i) + "/");
            f.mkdirs();
            // Skips entries whose name resolves outside their directory, such as ../x, so
            // extraction writes only under f.
            if (!staysInside(f, entries.get(i).getFileName())) {
              continue;
            }
            zip.extractFile(entries.get(i), f.getAbsolutePath());
            try {
              // The extracted file's path picks the parser; the first entry that loads ends the
              // scan, while a parse failure moves on to the next entry.
              loadDocument(Uri.parse(f.getAbsoluteFile() + "/" + entries.get(i).getFileName()), cache);
              return true;
            } catch (Exception e) {
              e.printStackTrace();
              continue;
            }
          } catch (net.lingala.zip4j.exception.ZipException ex) {
            // A zip error on one entry stops the whole scan and returns false.
            break;
          }
        }
      }
    } catch (net.lingala.zip4j.exception.ZipException ex) {
      ex.printStackTrace();
    }
    return result;
  }

  @SuppressWarnings("CallToPrintStackTrace")
  private void loadDocument(Uri uri, boolean cache) {
    BufferedInputStream stream = null;
    try {
      // Formats are tried by nesting: a non-matching extension throws to reach the next catch, so
      // e.g. notes.txt fails the RTF test and is handled by FileBook.
      if (uri.getPath().contains(".rtf")) {
        stream = new BufferedInputStream(new FileInputStream(uri.getPath()));
        parser = new RtfBook(context, stream, true);
      } else {
        throw new Exception();
      }
    } catch (Exception e) {
      e.printStackTrace();
      try {
        if (uri.getPath().contains(".txt")) {
          stream = new BufferedInputStream(new FileInputStream(uri.getPath()));
          parser = new FileBook(context, stream, uri, cache);
        } else {
          throw new Exception();
        }
      } catch (Exception e2) {
        try {
          if (uri.getPath().contains(".fb2")) {
            stream = new BufferedInputStream(new FileInputStream(uri.getPath()));
            parser = new Fb2Book(context, stream, cache);
          } else {
            throw new Exception();
          }
        } catch (Exception e3) {
          try {
            // Closes the stream left by a failed earlier attempt before opening a new one for
            // EPUB.
            if (stream != null) {
              stream.close();
            }
            if (uri.getPath().contains(".epub")) {
              stream = new BufferedInputStream(new FileInputStream(uri.getPath()));
              parser = new EpubBook(context, stream, cache);
            } else {
              throw new Exception();
            }
          } catch (Exception e4) {
            e4.printStackTrace();
            // When no format matches or the last one fails, a plain Exception escapes unchecked
            // out of the constructor.
            throw sneakyThrow(new Exception());
          }
        }
      }
    } finally {
      // Each format reads its stream fully while it loads, so the last one opened is closed here.
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public Book getParser() {
    return parser;
  }

  private static boolean staysInside(File base, String name) {
    if (name == null) {
      return false;
    }
    try {
      String basePath = base.getCanonicalPath();
      String targetPath = new File(base, name).getCanonicalPath();
      // Requiring a separator after the base rejects the base itself and siblings such as
      // book.zip.10 when the base is book.zip.1.
      return targetPath.startsWith(basePath + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

}
