/*
 * Defines the logging interface: a LogLevelSource that is also its own LogProvider, Flushable and
 * an android.util.Printer. It has calls to log with or without a tag or error, to derive logs by
 * level, formatters or tag, and to format messages. The default methods at the end map the other
 * names callers use onto these abstract members. An implementation therefore supplies just the
 * abstract ones, and each alias behaves exactly like its target.
 */
package app.log;

import android.util.Printer;

import java.io.Flushable;
import java.util.Map;

public interface SoftLog extends LogLevelSource, LogProvider, Flushable, Printer {

    @Override
    SoftLog getLog();

    Log target();

    /**
     * LogHolder checks getDisposed on these settings to decide whether to build a new log.
     */
    LogSettings settings();
    SoftLog parent();
    String tag();

    @Override
    int level();

    @Override
    boolean isLevelEnabled(int level);

    /**
     * The tagged forms take the tag on each call; the logAtLevel and warnAt forms below take no
     * tag.
     */
    SoftLog logTo(String logTag, int level, Object value, Object... objects);
    SoftLog logToWithError(String logTag, int level, Throwable error, Object value, Object... objects);

    SoftLog logAtLevel(int level, Object value, Object... objects);

    SoftLog logAtLevelWithError(int level, Throwable error, Object value, Object... objects);
    SoftLog warnAt(int level, Object obj, Object... objects);
    SoftLog warnAtWithError(int level, Throwable error, Object obj, Object... objects);

    SoftLog atLevel(Integer level);
    SoftLog withFormatters(Map<Class<?>, ? extends OutputFormatter> formatters);
    SoftLog withTag(String tag);

    /**
     * Comes from android.util.Printer, so the log can be passed to Android APIs that print through
     * a Printer.
     */
    @Override
    void println(String line);

    String formatMessage(Object value, Object... objects);
    
    String formatError(Throwable error, Object value, Object... objects);

    @Override
    void flush();

    /*
     * The names the library's call sites use for the members above.
     */

    default String getTag() { return tag(); }

    /**
     * Both are aliases of isLevelEnabled.
     */
    default boolean isLoggable(int level) { return isLevelEnabled(level); }
    default boolean isEnabled(int level) { return isLevelEnabled(level); }

    default String format(Object value, Object... objects) { return formatMessage(value, objects); }

    /**
     * Each tag-taking alias ends in logTo.
     */
    default SoftLog write(String logTag, int level, Object value, Object... objects) { return logTo(logTag, level, value, objects); }
    default SoftLog log(String logTag, int level, Object value, Object... objects) { return logTo(logTag, level, value, objects); }
    default SoftLog print(String logTag, int level, Object value, Object... objects) { return logTo(logTag, level, value, objects); }

    /**
     * Untagged aliases end in logAtLevel, with d and i fixing the level at 3 and 4.
     */
    default SoftLog write(int level, Object value, Object... objects) { return logAtLevel(level, value, objects); }
    default SoftLog log(int level, Object value, Object... objects) { return logAtLevel(level, value, objects); }
    default SoftLog print(int level, Object value, Object... objects) { return logAtLevel(level, value, objects); }
    default SoftLog logMessage(int level, Object value, Object... objects) { return logAtLevel(level, value, objects); }
    default SoftLog d(Object value, Object... objects) { return logAtLevel(3, value, objects); }
    default SoftLog i(Object value, Object... objects) { return logAtLevel(4, value, objects); }

    /**
     * Every alias with a Throwable ends in logAtLevelWithError; none of them reaches the warnAt
     * methods.
     */
    default SoftLog write(int level, Throwable error, Object value, Object... objects) { return logAtLevelWithError(level, error, value, objects); }
    default SoftLog log(int level, Throwable error, Object value, Object... objects) { return logAtLevelWithError(level, error, value, objects); }
    default SoftLog print(int level, Throwable error, Object value, Object... objects) { return logAtLevelWithError(level, error, value, objects); }
    default SoftLog logException(int level, Throwable error, Object value, Object... objects) { return logAtLevelWithError(level, error, value, objects); }
    default SoftLog logError(int level, Throwable error, Object value, Object... objects) { return logAtLevelWithError(level, error, value, objects); }
    default SoftLog report(int level, Throwable error, Object value, Object... objects) { return logAtLevelWithError(level, error, value, objects); }

    /**
     * named and child are aliases of withTag, and logFor is an alias of withFormatters.
     */
    default SoftLog named(String tag) { return withTag(tag); }
    default SoftLog child(String tag) { return withTag(tag); }
    default SoftLog logFor(Map<Class<?>, ? extends OutputFormatter> formatters) { return withFormatters(formatters); }

    /**
     * The log that prints: a SoftLog is its own printer, and a wrapper hands out the log it wraps.
     */
    default SoftLog getPrinter() { return this; }
    /**
     * Like getPrinter, these return the log itself; a wrapper has to override them to hand out the
     * log it wraps.
     */
    default SoftLog getSink() { return this; }
    default SoftLog getDelegate() { return this; }

}
