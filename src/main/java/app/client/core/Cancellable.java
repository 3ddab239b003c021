/*
 * Lets a disposable object have its cancelled flag set, with a helper that supplies a default of
 * false.
 */
package app.client.core;

import app.util.Disposable;

public interface Cancellable extends Disposable {

    public static final class DefaultImpls {
        public static /* synthetic */ void setCancelled$default(Cancellable cancellable, boolean cancelled, int mask, Object marker) {
            // When bit 0 of mask is set, the passed flag is replaced by false; the marker argument
            // is ignored.
            if ((mask & 1) != 0) {
                cancelled = false;
            }
            cancellable.setCancelled(cancelled);
        }
    }

    void setCancelled(boolean cancelled);
}
