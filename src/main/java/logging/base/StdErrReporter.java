/*
 * Writes warnings with an SLF4J prefix, and exception reports with their stack trace, to standard
 * error.
 */
package logging.base;

public class StdErrReporter {

    static public final void warn(String msg) {
        System.err.println("SLF4J: " + msg);
    }


    static public final void reportException(String msg, Throwable t) {
        System.err.println(msg);
        System.err.println("Reported exception:");
        t.printStackTrace();
    }

}
