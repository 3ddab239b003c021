package app.log;

/**
 * One log entry. Entries are comparable, so they can be sorted.
 */
public interface LogRecord extends Comparable<LogRecord> {

    long timestamp();
    Object payload();

    Long duration();

    String threadName();
    String tag();
    String message();

    int level();
    int priority();

}
