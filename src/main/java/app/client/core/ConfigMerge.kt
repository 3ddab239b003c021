/*
 * Merges two capability configs, and turns a store's country into a locale. A null or strict side
 * decides the result outright. Otherwise each capability set is taken from one side by its flag
 * mask, and the store's locale and currency are added to the lists.
 */
package app.client.core

import app.domain.StoreImpl
import java.util.Locale

internal fun StoreImpl?.resolveLocale(): Locale? {
    // A null result, a blank language or "und" all give null.
    return this?.country?.locale().takeIf { it != null && it.language.isNotBlank() && it.language != "und" }
}

internal fun CapabilitiesImpl?.merge(other: CapabilitiesImpl?): CapabilitiesImpl? {
    val base = this
    // This is checked first, so when both sides are strict, other wins.
    if (base == null || other != null && other.strict) {
        return other
    }
    if (other == null || base.strict) {
        return this
    }
    var flags = base.flags
    // a flag set on both sides keeps the base value, otherwise the other value wins and the flag is cleared
    fun <T> fallback(mask: Int, select: (CapabilitiesImpl) -> T): T {
        // Example: other.flags 3 with mask 2 is flagged, so base's set is kept; other.flags 4 with
        // mask 2 takes other's set and clears bit 2 from flags.
        val flagged = other.flags != 0 && mask != 0 && (other.flags and mask) == mask
        if (flagged) {
            return select(base)
        }
        flags = flags and mask.inv()
        return select(other)
    }
    val privileges = fallback(1, PrivilegesSelector)
    val applicationIds = fallback(2, ApplicationIdsSelector)
    val schemes = fallback(8, SchemesSelector)
    val locales = fallback(4, LocalesSelector)
    val currencies = fallback(16, CurrenciesSelector)
    // The default scheme is kept only if it is in the chosen schemes set; otherwise it becomes
    // null.
    val defaultScheme = (other.defaultScheme ?: base.defaultScheme).let { default ->
        schemes.firstOrNull { it == default }
    }
    val store = other.store ?: base.store
    val currency = store?.country?.currency()
    // The locale and currency both come from the chosen store and are appended only when missing
    // from their lists.
    val locale = store.resolveLocale()
    val remapped = CapabilitiesImpl(
            other.id,
            other.descriptor,
            other.authenticated ?: base.authenticated,
            other.locked ?: base.locked,
            other.acquirer ?: base.acquirer,
            other.terminalId ?: base.terminalId,
            store,
            other.cancellationInterval,
            flags = flags,
            collection = privileges,
            aidList = applicationIds,
            scheme = defaultScheme,
            schemeList = schemes,
            localeList = if (locale != null && locale !in locales) locales + locale else locales,
            currencyList = if (currency != null && currency !in currencies) currencies + currency else currencies,
    )
    // When nothing changed, the original base instance is returned.
    return if (remapped == base) {
        base
    } else {
        remapped
    }
}
