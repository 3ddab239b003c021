package app.util;

/**
 * Reports whether this object has been disposed.
 */
public interface Disposable {
    boolean getDisposed();
}
