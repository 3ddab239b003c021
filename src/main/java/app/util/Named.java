package app.util;

/**
 * Anything that exposes a display name.
 */
public interface Named {
    String getName();
}
