/*
 * Factory contract that hands out a Logger for a given name.
 */
package logging;

public interface ILoggerFactory {
    public Logger getLogger(String name);
}
