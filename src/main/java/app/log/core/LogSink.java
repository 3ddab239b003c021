/*
 * Receives log output either with an explicit tag or tied to a LogEntry; each implementation
 * decides where it goes.
 */
package app.log.core;

public interface LogSink {
    void logTagged(int level, String tag, String message, Exception error, Object[] args);
    void log(int level, LogEntry entry, String message, Exception error, Object[] args);
}
