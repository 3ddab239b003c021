/*
 * Wraps a transaction-state name as a NamedKey that implements TransactionState. A static block
 * builds a map from each TransactionStates constant's name() to that constant, once at class load.
 * The map keeps the enum's declaration order.
 */
package app.client.request;

import io.renbeza.client.domain.TransactionState;
import io.renbeza.client.domain.TransactionStates;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class TransactionStateValue extends NamedKey implements TransactionState {
    public static final Companion Companion = new Companion();
    public static final Map<String, TransactionStates> valuesByName;

    public TransactionStateValue(@NotNull String name) {
        super(name);
    }

    static {
        TransactionStates[] values = TransactionStates.values();
        // The size hint is mapCapacity(5), raised to a minimum initial capacity of 16 by
        // coerceAtLeast.
        Map<String, TransactionStates> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(5), 16));
        for (TransactionStates value : values) {
            // Keys are name(), not toString(), so a lookup must use the exact constant identifier.
            map.put(value.name(), value);
        }
        valuesByName = map;
    }

    public static final class Companion {
    }
}
