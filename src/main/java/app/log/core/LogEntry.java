package app.log.core;

import app.log.LogRecord;

import java.util.Objects;

import kotlin.math.MathKt;

/**
 * A single log record. Equality, hashing and ordering use only sequence and timestamp.
 */
public final class LogEntry implements LogRecord {
    public final int sequence;
    public final Long syncTime;
    public final long timestamp;
    public final int priority;
    public final java.lang.String tag;
    public final String root;
    public final String threadName;
    public final Object payload;

    public LogEntry(int sequence, Long syncTime, long timestamp, int priority, java.lang.String tag, java.lang.String root, java.lang.String threadName, Object payload) {
        this.sequence = sequence;
        this.syncTime = syncTime;
        this.timestamp = timestamp;
        this.priority = priority;
        this.tag = tag;
        this.root = root;
        this.threadName = threadName;
        this.payload = payload;
    }

    @Override public final int getPriority() { return this.priority; }
    @Override public final java.lang.String getTag() { return this.tag; }
    @Override public final int getSequence() { return this.sequence; }
    @Override public final String getRoot() { return this.root; }
    @Override public final Long getSyncTime() { return this.syncTime; }
    @Override public final long getTimestamp() { return this.timestamp; }
    @Override public final String getThreadName() { return this.threadName; }
    @Override public final Object getPayload() { return this.payload; }

    @Override public final int compareTo(LogRecord another) {
        // Orders by sequence, then by timestamp. Each step keeps only the sign of the
        // difference.
        int comparison = MathKt.getSign(sequence - another.getSequence());
        return comparison == 0 ? MathKt.getSign(timestamp - another.getTimestamp()) : comparison;
    }

    @Override public final boolean equals(Object other) {
        if (!(other instanceof LogEntry)) return false;
        if (other == this) return true;

        LogEntry object = (LogEntry) other;
        // Two entries with the same sequence and timestamp are equal whatever their message or
        // tag.
        return sequence == object.sequence && timestamp == object.timestamp;
    }

    @Override public final int hashCode() { return Objects.hash(sequence, timestamp); }

    /**
     * Prints only the root tag, so a null root prints as null.
     */
    @Override public final String toString() { return root; }
}
