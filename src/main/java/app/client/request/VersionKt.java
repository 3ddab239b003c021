package app.client.request;

import app.bundle.message.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VersionKt {
    /**
     * The three versions differ only in their first component.
     */
    public static final Version VERSION_1 = new Version(1);
    public static final Version VERSION_2 = new Version(2);
    public static final Version VERSION_3 = new Version(3);

    /**
     * Whether the version the context's router talks is at least the given one. A null context
     * yields defaultValue; an equal version counts as at least.
     */
    public static final boolean isAtLeast(@Nullable RequestContext context, @NotNull Version version, boolean defaultValue) {
        return context != null ? context.getMessageFactory().currentVersion().compareTo(version) >= 0 : defaultValue;
    }
}
