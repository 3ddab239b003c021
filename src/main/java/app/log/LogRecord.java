/*
 * A logged entry with its payload, times, thread, tags, sequence and priority; entries can be
 * compared with each other.
 */
package app.log;

public interface LogRecord extends Comparable<LogRecord> {

    long getTimestamp();
    Object getPayload();

    Long getSyncTime();

    String getThreadName();
    String getTag();
    String getRoot();

    int getSequence();
    int getPriority();

}
