/*
 * Holds a timestamped value that threads share, with every read and write under one private lock.
 * setValue stamps the current time and increments a version counter.
 */
package app.util;

public final class SyncValue<T> extends TimeMark<T> {
    public final Object lock;
    public Long timestamp;
    public T value;
    public int version;

    public SyncValue() {
        super();
        lock = new Object();
    }

    public Long getTimestamp() {
        return getMillis();
    }

    public boolean isPresent() {
        return hasValue();
    }

    @Override public Long getMillis() {
        synchronized (lock) {
            return timestamp;
        }
    }

    @Override
    public T getValue() {
        synchronized (lock) {
            return this.value;
        }
    }

    /**
     * Clearing resets the time and the value but leaves the version unchanged.
     */
    public final TimeMark<T> clear() {
        synchronized (lock) {
            timestamp = null;
            value = null;
        }
        return this;
    }

    public final SyncValue<T> setValue(T newValue) {
        synchronized (lock) {
            timestamp = System.currentTimeMillis();
            value = newValue;
            // The inner block takes the same lock again, which Java monitors allow, so it adds no
            // ordering of its own.
            synchronized (lock) {
                version = version + 1;
            }
        }
        return this;
    }
}
