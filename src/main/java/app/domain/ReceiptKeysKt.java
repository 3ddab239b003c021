/*
 * Returns the same two receipt keys, STORE_PHONE and STORE_BRN, on every call. The keys argument
 * is never read.
 */
package app.domain;

import io.renbeza.client.domain.Receipt;

import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

public final class ReceiptKeysKt {
    @NotNull
    public static final Set<String> storeIdentifierKeys(@NotNull Receipt.Keys keys) {
        return SetsKt.setOf(new String[]{"STORE_PHONE", "STORE_BRN"});
    }
}
