/*
 * A Named that also exposes an identity object alongside its name.
 */
package app.util;

public interface NamedIdentity extends Named {
    Object getIdentity();
}
