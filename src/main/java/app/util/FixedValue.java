/*
 * A TimeMark whose time and value are fixed when it is built; either one may be null.
 */
package app.util;

public final class FixedValue<T> extends TimeMark<T> {
    public final Long timestamp;
    public final T value;

    public FixedValue(Long timestamp, T value) {
        super();
        this.timestamp = timestamp;
        this.value = value;
    }

    @Override public Long getMillis() { return timestamp; }
    @Override public T getValue() { return value; }
}
