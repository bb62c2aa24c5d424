/*
 * Guesses a file's charset by trying each candidate name in order and returning the first whose
 * decoder accepts the file's bytes, or null if none does. Each try opens the file afresh and
 * decodes it in 512-byte blocks.
 */
package com.zalratec.book;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class EncodingDetector {

  @SuppressWarnings("null")
  public Charset detect(File file, String[] charsets) {
    Charset charset = null;
    for (String charsetStr : charsets) {
      // Charset.forName throws for an unknown name, which leaves this loop instead of trying the
      // next candidate.
      charset = tryCharset(file, Charset.forName(charsetStr));
      if (charset != null) {
        break;
      }
    }
    return charset;

  }

  private Charset matchesCharset(InputStream in, Charset charset) {
    Charset ch = null;
    try {
      CharsetDecoder d = charset.newDecoder();
      d.reset();
      byte[] buf = new byte[512];
      boolean done = false;
      boolean value = false;
      int count;
      // The loop stops after a block decodes cleanly, so one clean 512-byte block is enough for a
      // match; value stays false only if no block decodes.
      while (((count = in.read(buf)) != -1) && !done) {
        value = decodesCleanly(buf, count, d);
        done = value;
      }
      in.close();
      if (value) {
        ch = charset;
      }
    } catch (IOException ex) {
      throw sneakyThrow(ex);
    }
    return ch;
  }

  private Charset tryCharset(File file, Charset charset) {
    Charset result = null;
    try {
      // Any failure opening or reading the file counts as no match.
      result = matchesCharset(new BufferedInputStream(new FileInputStream(file)), charset);
    } catch (Exception ex) {
    }
    return result;
  }

  private boolean decodesCleanly(byte[] buf, int count, CharsetDecoder d) {
    boolean result = false;
    try {
      d.decode(ByteBuffer.wrap(buf, 0, count));
      result = true;
    } catch (CharacterCodingException ce) {
    }
    return result;
  }
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
