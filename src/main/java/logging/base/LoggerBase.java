/*
 * Abstract base that keeps a logger name, which subclasses set and getName returns.
 */
package logging.base;

public abstract class LoggerBase {
    protected String name;

    public String getName() {
        return name;
    }
}
