package app.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

public final class NewlineNormalizingStream extends PushbackInputStream {
  static final String LINE_SEPARATOR;
  static final boolean newlineIsCrLf;
  static final byte[] newlineBytes;
  static {
    LINE_SEPARATOR = System.getProperty("line.separator");
    // On CR LF platforms bytes pass through unchanged; elsewhere each CR LF pair becomes the
    // platform line separator.
    newlineIsCrLf = LINE_SEPARATOR.equals("\r\n");
    try {
      newlineBytes = LINE_SEPARATOR.getBytes("US-ASCII");
    } catch (final UnsupportedEncodingException err) {
      // Every JVM has to provide US-ASCII, so this only happens on a broken one.
      //
      throw new RuntimeException("Broken JVM - cannot find US-ASCII charset!", err);
    }
  }

  private int pendingCount;

  public NewlineNormalizingStream(final InputStream s) {
    // The pushback buffer must be able to take back the whole separator that replaces a CR LF
    // pair.
    super(s, newlineBytes.length + 1);
    pendingCount = 0;
  }

  private int readNormalized() {
    try {
      int b = super.read();
      if (b == '\r') {
        // Look at the byte following the CR.
        //
        b = super.read();
        if (b == '\n') {
          // Its a CR LF sequence. Push back the system's line separator
          // in place of the pair and return its first byte.
          //
          unread(newlineBytes);
          b = super.read();
          // A CR LF pair uses up two available bytes but yields fewer output bytes, so the bulk
          // read's budget shrinks to match.
          pendingCount--;
        } else {
          // A CR not followed by LF: push back the byte we read (unless
          // it was EOF) and return the CR as-is.
          //
          if (b != -1) {
            unread(b);
          }
          b = '\r';
        }
      }
      return b;
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public int read() {
    try {
      return newlineIsCrLf ? super.read() : readNormalized();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public int read(final byte[] b) {
    return read(b, 0, b.length);
  }

  @Override
  public int read(final byte[] d, int p, int n) {
    if (newlineIsCrLf) {
      try {
        return super.read(d, p, n);
      } catch (IOException e) {
        throw sneakyThrow(e);
      }
    }

    if (n < 1) {
      return 0;
    }

    final int available = available();
    // Capping at available() keeps the loop from blocking. At least one byte is still asked for,
    // so with nothing available the call waits for data or EOF.
    pendingCount = n > available ? available : n;
    if (pendingCount < 1) pendingCount = 1;

    int v = readNormalized();
    if (v == -1) {
      return -1;
    }

    final int s = p;
    do {
      d[p++] = (byte) v;
    } while (0 < --pendingCount && (v = readNormalized()) != -1);
    return p - s;
  }

  @Override
  public int available() {
    try {
      if (null == this.in) {
        throw new IOException("Stream closed");
      }
      // Counts bytes still waiting in the pushback buffer plus those of the wrapped stream; a null
      // stream means it was closed.
      return this.buf.length - this.pos + this.in.available();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
