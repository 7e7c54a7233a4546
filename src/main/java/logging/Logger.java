/*
 * Wraps one java.util.logging logger and maps the engine's levels onto JUL levels: trace to
 * FINEST, verbose to FINER, debug to FINE, then INFO, WARNING and SEVERE. Every level method goes
 * through log, which checks the level before formatting, and format, which fills the placeholders.
 * The inner Timer, Trace and LogEvent classes are non-static, so they log through the Logger that
 * created them.
 */
package logging;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Logger of the legacy engine over java.util.logging. Messages use "{}" placeholders filled from
 * the arguments in order; a Throwable among the arguments is logged as the cause.
 */
public class Logger {

    private final java.util.logging.Logger delegate;

    /**
     * Package-private so that loggers come from LoggerFactory; JUL hands back the same underlying
     * logger for equal names.
     */
    Logger(String name) {
        delegate = java.util.logging.Logger.getLogger(name);
    }

    public boolean isTraceEnabled() {
        return delegate.isLoggable(Level.FINEST);
    }

    public boolean isDebugEnabled() {
        return delegate.isLoggable(Level.FINE);
    }

    /**
     * The LogEvent is built from the formatted message even when FINEST is off, so setOutcome
     * still has the text to log.
     */
    public LogEvent trace(String message, Object... args) {
        log(Level.FINEST, message, args);
        return new LogEvent(format(message, args));
    }

    public void verbose(String message, Object... args) {
        log(Level.FINER, message, args);
    }

    public void debug(String message, Object... args) {
        log(Level.FINE, message, args);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARNING, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    public Timer startTimer(String name) {
        return new Timer(name);
    }

    public Trace startTrace(String message, Object... args) {
        return new Trace(message == null ? null : format(message, args));
    }

    /**
     * Returning before the scan keeps disabled levels from formatting the message. When several
     * Throwables are passed, the last one becomes the cause.
     */
    private void log(Level level, String message, Object... args) {
        if (!delegate.isLoggable(level)) {
            return;
        }
        Throwable thrown = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                thrown = (Throwable) arg;
            }
        }
        delegate.log(level, format(message, args), thrown);
    }

    /**
     * Example: "{} of {}: {}" with (3, 10) gives "3 of 10: {}", since filling stops once the
     * values run out; extra values are dropped and null arguments print as null.
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            return null;
        }
        List<Object> values = new ArrayList<>();
        for (Object arg : args) {
            if (!(arg instanceof Throwable)) {
                values.add(arg);
            }
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int next = 0;
        int at;
        while ((at = message.indexOf("{}", from)) >= 0 && next < values.size()) {
            sb.append(message, from, at).append(values.get(next++));
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }

    /**
     * One traced statement; its outcome is logged when set.
     */
    public class LogEvent {
        private final String message;

        LogEvent(String message) {
            this.message = message;
        }

        public void setOutcome(String outcome) {
            log(Level.FINEST, "{} -> {}", message, outcome);
        }
    }

    /**
     * Measures the time from its start until stop and logs it at debug level.
     */
    public class Timer {
        private final String name;
        /**
         * Set when the Timer or Trace is constructed, so the elapsed time counts from startTimer
         * or startTrace.
         */
        private final long start = System.currentTimeMillis();

        Timer(String name) {
            this.name = name;
        }

        public long stop() {
            long elapsed = System.currentTimeMillis() - start;
            debug("{} took {} ms", name, elapsed);
            return elapsed;
        }
    }

    /**
     * A timer whose steps are logged at verbose level.
     */
    public class Trace extends Timer {
        Trace(String name) {
            super(name);
        }

        public void step(String message, Object... args) {
            verbose(message, args);
        }

        public void finish(String message, Object... args) {
            verbose(message, args);
            stop();
        }
    }
}
