/*
 * Splits character input into lines where only a CR LF pair counts as a line end, reading one char
 * at a time under the reader's lock and rethrowing I/O errors unchecked.
 */
package app.io.stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public final class LineReader extends BufferedReader {
  public LineReader(Reader in) {
    super(in);
  }

  public String readLine() {
    try {
      final StringBuilder buf = new StringBuilder();
      synchronized (lock) {
        for (; ;) {
          final int v = read();
          if (v == -1) break;
          // Example: "ab\r\ncd" returns "ab", then "cd" at end of input; a lone LF or CR stays in
          // the text, and an empty remainder yields null.
          if (0 < buf.length()) {
            if (v == '\n') {
              if (buf.charAt(buf.length() - 1) == '\r')
                return buf.substring(0, buf.length() - 1);
            }
          }

          buf.append((char) v);
        }
      }

      final String result = buf.toString();
      return result.length() != 0 ? result : null;
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
