/*
 * Each call builds a fresh Logger over the JUL logger named by the class's getName.
 */
package logging;

/**
 * Hands out the legacy engine's loggers, named after their class.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getName());
    }
}
