package app.log.core;

import app.log.LogRecord;

import java.util.Objects;

import kotlin.math.MathKt;

/**
 * A single log record. Equality, hashing and ordering use only priority and timestamp.
 */
public final class LogEntry implements LogRecord {
    public final int priority;
    public final Long duration;
    public final long timestamp;
    public final int pid;
    public final java.lang.String tag;
    public final String message;
    public final String threadName;
    public final Object payload;

    public LogEntry(int priority, Long duration, long timestamp, int pid, java.lang.String tag, java.lang.String message, java.lang.String threadName, Object payload) {
        this.priority = priority;
        this.duration = duration;
        this.timestamp = timestamp;
        this.pid = pid;
        this.tag = tag;
        this.message = message;
        this.threadName = threadName;
        this.payload = payload;
    }

    @Override public final int getPriority() { return this.pid; }
    @Override public final java.lang.String getTag() { return this.tag; }
    @Override public final int getLevel() { return this.priority; }
    @Override public final String getMessage() { return this.message; }
    @Override public final Long getDuration() { return this.duration; }
    @Override public final long getTimestamp() { return this.timestamp; }
    @Override public final String getThreadName() { return this.threadName; }
    @Override public final Object getPayload() { return this.payload; }

    @Override public final int compareTo(LogRecord another) {
        // Orders by the level field, then by timestamp. Each step keeps only the sign of the
        // difference.
        int comparison = MathKt.getSign(priority - another.getLevel());
        return comparison == 0 ? MathKt.getSign(timestamp - another.getTimestamp()) : comparison;
    }

    @Override public final boolean equals(Object other) {
        if (!(other instanceof LogEntry)) return false;
        if (other == this) return true;

        LogEntry object = (LogEntry) other;
        // Two entries with the same priority and timestamp are equal whatever their message or
        // tag.
        return priority == object.priority && timestamp == object.timestamp;
    }

    @Override public final int hashCode() { return Objects.hash(priority, timestamp); }

    /**
     * Prints only the message, so a null message prints as null.
     */
    @Override public final String toString() { return message; }
}
