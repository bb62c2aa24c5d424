/*
 * Logger that discards every message and reports its name as NOP; NOP_LOGGER is a shared instance,
 * and the final methods stay silent in subclasses.
 */
package logging.base;

public class NopLogger extends AbstractLogger {

    final public static NopLogger NOP_LOGGER = new NopLogger();

    protected NopLogger() {
    }

    public String getName() {
        return "NOP";
    }

    final public void info(String msg) {
        // NOP
    }


    final public void error(String msg) {
        // NOP
    }


    final public void error(String msg, Throwable t) {
        // NOP
    }

}
