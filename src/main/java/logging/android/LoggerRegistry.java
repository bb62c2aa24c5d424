/*
 * Logger factory that caches one AndroidLogger per name in a map, creating it on first request.
 * Lookup and insertion happen together under the registry's monitor, so concurrent callers asking
 * for the same name receive the same instance.
 */
package logging.android;

import logging.ILoggerFactory;
import logging.Logger;
import java.util.HashMap;
import java.util.Map;

public class LoggerRegistry implements ILoggerFactory {

    private final Map loggers;

    public LoggerRegistry() {
        loggers = new HashMap();
    }

    public Logger getLogger(String name) {
        return getOrCreateLogger(name);
    }

    public AndroidLogger getOrCreateLogger(String name) {
        AndroidLogger logger;
        // protect against concurrent access of the loggers map
        synchronized (this) {
            logger = (AndroidLogger) loggers.get(name);
            if (logger == null) {
                logger = new AndroidLogger(name);
                loggers.put(name, logger);
            }
        }
        return logger;
    }
}
