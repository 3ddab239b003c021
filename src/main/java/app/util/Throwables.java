/*
 * Helpers for exception chains: attaching a cause without letting a failed attach escape, and
 * searching a chain for a given type.
 */
package app.util;

public final class Throwables {

    public static <T extends Throwable> T withCause(T e, Throwable cause) {
        if (cause != null) {
            try {
                e.initCause(cause);
            } catch (RuntimeException ignored) { }
        }
        return e;
    }

    @SuppressWarnings("unchecked")
    public static <T> T findCause(Throwable base, Class<T> type) {
        Object local = base;
        // Starts with base itself, so a base of the requested type is returned directly; reaching
        // the end of the chain gives null.
        while (!type.isInstance(local)) {
            Throwable cause = ((Throwable) local).getCause();
            if (cause == null) return null;
            local = cause;
        }
        return (T) local;
    }
}
