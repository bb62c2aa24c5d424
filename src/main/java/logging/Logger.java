/*
 * Logging contract: a named logger that writes info and error messages, with an optional throwable
 * on errors.
 */
package logging;

public interface Logger {
    public String getName();

    public void info(String msg);

    public void error(String msg);

    public void error(String msg, Throwable t);
}
