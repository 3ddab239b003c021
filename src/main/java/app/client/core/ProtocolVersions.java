/*
 * Holds three fixed protocol versions: legacy is 1.3.2, and current and fallback are both 1.4.0.
 * The getters return these same static instances.
 */
package app.client.core;

public final class ProtocolVersions {
    public static final ProtocolVersions INSTANCE = new ProtocolVersions();
    public static final Version legacy = new Version(1, 3, 2);
    public static final Version current = new Version(1, 4, 0);
    public static final Version fallback = new Version(1, 4, 0);

    public final Version getLegacy() {
        return legacy;
    }

    public final Version getCurrent() {
        return current;
    }

    public final Version getFallback() {
        return fallback;
    }
}
