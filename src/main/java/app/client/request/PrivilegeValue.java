/*
 * Wraps a privilege name as a NamedKey that implements Privilege. When the class loads, it builds
 * a map from each Privileges constant's name() to that constant. The map is a LinkedHashMap, so
 * iteration follows enum declaration order.
 */
package app.client.request;

import io.renbeza.client.Privilege;
import io.renbeza.client.Privileges;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class PrivilegeValue extends NamedKey implements Privilege {
    public static final Companion Companion = new Companion();
    public static final Map<String, Privileges> valuesByName;

    public PrivilegeValue(@NotNull String name) {
        super(name);
    }

    static {
        Privileges[] values = Privileges.values();
        // The initial capacity is mapCapacity(10) raised to at least 16, so the table never starts
        // smaller than 16 slots.
        Map<String, Privileges> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(10), 16));
        for (Privileges value : values) {
            // Enum names are unique within an enum, so no put overwrites an earlier entry.
            map.put(value.name(), value);
        }
        valuesByName = map;
    }

    public static final class Companion {
    }
}
