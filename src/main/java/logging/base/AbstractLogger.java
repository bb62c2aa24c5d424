/*
 * Base for loggers built on LoggerBase; toString gives the full class name and logger name, e.g.
 * logging.base.NopLogger(NOP).
 */
package logging.base;

import logging.Logger;

public abstract class AbstractLogger extends LoggerBase implements Logger {

    public AbstractLogger() {
        super();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getName());
        builder.append("(");
        builder.append(getName());
        builder.append(")");
        return builder.toString();
    }

}
