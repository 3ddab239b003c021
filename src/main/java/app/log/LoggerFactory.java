/*
 * Holds a log delegate together with a tag and a level. Flushing reaches the delegate only when it
 * is Flushable, and any exception the delegate throws is dropped. toString shows the level beside
 * its form rendered through the delegate's level filter.
 */
package app.log;

import java.io.Flushable;

public final class LoggerFactory implements Flushable {

    public final Log delegate;
    public final String tag;
    public final int level;

    public LoggerFactory(Log delegate, String tag, int level) {
        this.delegate = delegate;
        this.tag = tag;
        this.level = level;
    }

    @Override
    public void flush() {
        Log lastLog = delegate;
        if (lastLog instanceof Flushable) {
            try {
                ((Flushable)lastLog).flush();
            } catch (Exception rebuildIgnore) {
            }
        }
    }

    @Override
    public String toString() {
        return "Factory[delegate: " + delegate + "; tag: " + tag + "; level: " + level + '=' + LogLevels.LogLevelsDefaults.formatLevelWithDefaults(delegate.getOptions().getLevelFilter(), level, false, 2, null) + ']';
    }
}
