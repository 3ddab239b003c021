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
     * A null descriptor yields defaultValue; an equal version counts as at least.
     */
    public static final boolean isAtLeast(@Nullable BaseDescriptor descriptor, @NotNull Version version, boolean defaultValue) {
        return descriptor != null ? descriptor.info.getMinorVersion().compareTo(version) >= 0 : defaultValue;
    }
}
