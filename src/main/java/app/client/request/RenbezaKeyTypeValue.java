/*
 * Wraps a key-type name as a NamedKey that implements RenbezaKeyType. A static block builds a map
 * from each RenbezaKeyTypes constant's name() to that constant, once at class load. Entries keep
 * the enum's declaration order.
 */
package app.client.request;

import io.renbeza.client.RenbezaKeyType;
import io.renbeza.client.RenbezaKeyTypes;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class RenbezaKeyTypeValue extends NamedKey implements RenbezaKeyType {
    public static final Companion Companion = new Companion();
    public static final Map<String, RenbezaKeyTypes> valuesByName;

    public RenbezaKeyTypeValue(@NotNull String name) {
        super(name);
    }

    static {
        RenbezaKeyTypes[] values = RenbezaKeyTypes.values();
        // mapCapacity(1) is small, so the coerceAtLeast floor of 16 sets the initial capacity
        // here.
        Map<String, RenbezaKeyTypes> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(1), 16));
        for (RenbezaKeyTypes value : values) {
            // Enum names cannot repeat, so each constant gets its own entry.
            map.put(value.name(), value);
        }
        valuesByName = map;
    }

    public static final class Companion {
    }
}
