/*
 * Wraps a socket's input so that closing the stream also closes the socket, closing the filtered
 * stream first and rethrowing any IOException unchecked.
 */
package app.io.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketInputStream extends FilterInputStream {

  private final Socket socket;

  public SocketInputStream(Socket socket, InputStream in) {
    super(in);
    this.socket = socket;
  }

  @Override
  public void close() {
    try {
      super.close();
      socket.close();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
