/*
 * Bundles the settings, record, message, throwable, arguments and extra fields of one log call
 * into a single immutable holder.
 */
package app.log.file;

import app.log.LogRecord;
import app.log.LogSettings;

import java.util.Map;

public final class LogEvent {
    public final LogSettings settings;
    public final LogRecord record;
    public final String message;
    public final Throwable throwable;
    public final Object[] args;
    public final Map<String, Object> extras;

    public LogEvent(LogSettings settings, LogRecord record, String message, Throwable throwable, Object[] args, Map<String, ?> extras) {
        this.settings = settings;
        this.record = record;
        this.message = message;
        this.throwable = throwable;
        this.args = args;
        //noinspection unchecked
        this.extras = (Map<String, Object>) extras;
    }
}
