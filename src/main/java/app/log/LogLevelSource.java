/*
 * Reports a log's level and parent, and whether given levels or entries pass.
 */
package app.log;

public interface LogLevelSource {

    LogLevelSource parent();
    LogLevels options();

    int level();

    boolean isLevelEnabled(int level);

    boolean isEntryEnabled(LogRecord entry, int level);

}
