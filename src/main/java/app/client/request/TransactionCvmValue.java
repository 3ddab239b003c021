/*
 * Wraps a cardholder-verification name as a NamedKey that implements TransactionCvm. A static
 * block builds a map from each TransactionCvms constant's name() to that constant, once at class
 * load. Entries keep the enum's declaration order.
 */
package app.client.request;

import io.renbeza.client.domain.TransactionCvm;
import io.renbeza.client.domain.TransactionCvms;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class TransactionCvmValue extends NamedKey implements TransactionCvm {
    public static final Companion Companion = new Companion();
    public static final Map<String, TransactionCvms> valuesByName;

    public TransactionCvmValue(@NotNull String name) {
        super(name);
    }

    static {
        TransactionCvms[] values = TransactionCvms.values();
        // The size hint is mapCapacity(3), raised to a minimum initial capacity of 16.
        Map<String, TransactionCvms> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(3), 16));
        for (TransactionCvms value : values) {
            // Each name() is unique within the enum, so no entry replaces another.
            map.put(value.name(), value);
        }
        valuesByName = map;
    }

    public static final class Companion {
    }
}
