/*
 * Holds one shared sink whose methods ignore every call, for use where a LogSink is required but
 * no output is wanted.
 */
package app.log.core;

public final class LogSinks {
    public static final LogSink noOp = new LogSink() {
        @Override public void logTagged(int level, String tag, String message, Exception error, Object[] args) { }
        @Override public void log(int level, LogEntry entry, String message, Exception error, Object[] args) { }
    };

}
