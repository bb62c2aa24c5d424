package logging.android;

import logging.ILoggerFactory;

public class LoggerManager {

    /**
     * Built when the class loads. The constructor fixes a single LoggerRegistry, so every caller
     * of getLoggerFactory shares its loggers.
     */
    private static final LoggerManager INSTANCE = new LoggerManager();
    public static String VERSION = "1.5.8";
    private static final String LOGGER_CLASS_NAME = LoggerRegistry.class.getName();

    /**
     * Return the singleton of this class.
     *
     * @return the LoggerManager singleton
     */
    public final static LoggerManager getInstance() {
        return INSTANCE;
    }

    private final ILoggerFactory loggerFactory;

    private LoggerManager() {
        loggerFactory = new LoggerRegistry();
    }

    /**
     * Return the {@link ILoggerFactory} instance in use.
     *
     * @return the ILoggerFactory instance in use
     */
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }


    /**
     * Returns the registry's class name, not the logger class.
     */
    public String getLoggerClassName() {
        return LOGGER_CLASS_NAME;
    }

}
