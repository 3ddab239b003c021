package app.log;

import android.util.Printer;

import java.io.Flushable;
import java.util.Map;

/**
 * Main logging interface. The logging and configuration methods return a SoftLog so that calls can
 * be chained.
 */
public interface SoftLog extends LogLevelSource, LogProvider, Flushable, Printer {

    @Override
    SoftLog getLog();

    Log2 log2();

    LogSettings settings();
    SoftLog parent();
    String tag();

    @Override
    int level();

    @Override
    boolean isLevelEnabled(int level);

    SoftLog logTo(String logTag, int level, Object value, Object... objects);
    SoftLog logToWithError(String logTag, int level, Throwable error, Object value, Object... objects);

    SoftLog logAtLevel(int level, Object value, Object... objects);

    SoftLog logAtLevelWithError(int level, Throwable error, Object value, Object... objects);
    SoftLog warnAt(int level, Object obj, Object... objects);
    SoftLog warnAtWithError(int level, Throwable error, Object obj, Object... objects);

    /**
     * These return a SoftLog with the given level, formatters or tag applied.
     */
    SoftLog atLevel(Integer level);
    SoftLog withLevels(Map<Class<?>, ? extends OutputFormatter> tagById);
    SoftLog withTag(String tag);

    @Override
    void println(String line);

    String formatMessage(Object value, Object... objects);
    
    String formatError(Throwable error, Object value, Object... objects);

    @Override
    void flush();

}
