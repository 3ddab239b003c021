/*
 * Wraps a transaction-type name as a NamedKey that implements TransactionType. A static block
 * builds a map from each TransactionTypes constant's name() to that constant, once at class load.
 * The map keeps the enum's declaration order.
 */
package app.client.request;

import io.renbeza.client.domain.TransactionType;
import io.renbeza.client.domain.TransactionTypes;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class TransactionTypeValue extends NamedKey implements TransactionType {
    public static final Companion Companion = new Companion();
    public static final Map<String, TransactionTypes> valuesByName;

    public TransactionTypeValue(@NotNull String name) {
        super(name);
    }

    static {
        TransactionTypes[] values = TransactionTypes.values();
        // The size hint is mapCapacity(2), raised to a minimum initial capacity of 16 by
        // coerceAtLeast.
        Map<String, TransactionTypes> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(2), 16));
        for (TransactionTypes value : values) {
            // Keys are name(), not toString(), so a lookup must use the exact constant identifier.
            map.put(value.name(), value);
        }
        valuesByName = map;
    }

    public static final class Companion {
    }
}
