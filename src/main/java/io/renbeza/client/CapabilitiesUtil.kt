/*
 * Null-tolerant extension helpers that read countries, languages, card application data,
 * currencies, locales and readiness from Capabilities. Client and ClientManager variants reach it
 * through clientManager and capabilities. A null receiver at any level gives an empty set, false,
 * null, the given fallback, or the caller's out collection unchanged. Collection helpers fill
 * either a caller-supplied collection or a new LinkedHashSet, which keeps first-seen order and
 * drops duplicates.
 */
package io.renbeza.client

import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Currencies
import java.util.Currency
import java.util.Locale

fun Capabilities?.supportedCountries(): Set<Country> {

    // Locales with no matching Country are dropped, and several locales of one country collapse
    // into a single entry.
    return this?.supportedLocales?.mapNotNullTo(HashSet()) { Country.Countries.get(it) } ?: emptySet()
}


fun Capabilities?.supportedLanguages(): Set<String> = this?.supportedLocales?.mapNotNullTo(HashSet()) { it.language } ?: emptySet()

/**
 * A null client or a null clientManager passes null on to the next nullable extension and ends in
 * false.
 */
fun Client?.contains(privilege: Privilege): Boolean = this?.clientManager.contains(privilege)

fun Client?.contains(action: Class<Action<*>>): Boolean = this?.clientManager.contains(action)


fun ClientManager?.contains(privilege: Privilege): Boolean = this?.capabilities.contains(privilege)

fun ClientManager?.contains(action: Class<Action<*>>): Boolean = this?.capabilities.contains(action)


fun Capabilities?.contains(privilege: Privilege): Boolean = this?.contains(privilege) ?: false

fun Capabilities?.contains(action: Class<Action<*>>): Boolean {
    return this?.contains(action) ?: false
}

fun <C : MutableCollection<String>> Capabilities?.cardNames(out: C): C {
    return this?.supportedApplicationIds?.mapTo(out) { it.value.name } ?: out
}

fun Capabilities?.cardNames() = cardNames(LinkedHashSet())

fun <C : MutableCollection<String>> Capabilities?.cardSchemes(out: C): C {

    // Unlike cardNames, which keeps every name, entries with a null scheme are skipped.
    return this?.supportedApplicationIds?.mapNotNullTo(out) { it.value.scheme } ?: out

}

fun Capabilities?.cardSchemes() = cardSchemes(LinkedHashSet())

fun <C : MutableCollection<String>> Capabilities?.cardApplicationIds(out: C): C {
    // Only the map's keys are added, in the map's own iteration order.
    return this?.supportedApplicationIds?.let {
        out.addAll(it.keys)
        out
    } ?: out
}

fun Capabilities?.cardApplicationIds() = cardApplicationIds(LinkedHashSet())

fun Capabilities?.cardName(aid: String): String? = this?.get(aid)?.name

fun Capabilities?.cardScheme(aid: String): String? = this?.get(aid)?.scheme

/**
 * Returns the supported [Currency] for the provided [code],
 * else the currency of [fallback].
 */
fun Capabilities?.currency(code: Any?, fallback: Any?): Currency? {

    // A code whose currency is not in supportedCurrencies, or any code when the receiver is null,
    // falls through to the fallback currency rather than to null.
    Currencies[code]?.apply {
        if (this@currency?.supportedCurrencies?.any { it == this } == true) {
            return this
        }
    }

    return Currencies.of(fallback)
}

fun Capabilities?.defaultCurrency(): Currency? {
    // The store's country decides the currency; with no store or no country the result is null.
    if (this?.store?.country != null) {
        return this.store?.country?.currency()
    }
    return null
}

fun Capabilities?.defaultCurrency(fallback: Any?): Currency? {
    return defaultCurrency() ?: Currencies.of(fallback)
}

fun Capabilities?.defaultLocale(): Locale? {
    if (this?.store?.country != null) {
        val locale = this.store?.country?.locale()
        // A locale with a null or blank language counts as absent, so only a locale naming a
        // language is returned.
        if (!locale?.language.isNullOrBlank()) {
            return locale
        }
    }
    return null
}

fun Capabilities?.defaultLocale(fallback: Locale?) = defaultLocale() ?: fallback


fun Client?.ready(): Boolean = this?.clientManager.ready()

fun ClientManager?.ready(): Boolean = this?.capabilities.ready()


fun Capabilities?.ready(): Boolean {
    return this?.let {
        // Ready only when authenticated is exactly true and either a terminal id or a store is
        // present; a null authenticated counts as not ready.
        it.authenticated == true && (it.terminalId != null || it.store != null)
    } ?: false
}

/**
 * The extensions above that are also called as `CapabilitiesUtil.x(capabilities, ...)`.
 */
object CapabilitiesUtil {

    @JvmStatic
    fun supportedCountries(capabilities: Capabilities?): Set<Country> = capabilities.supportedCountries()

    @JvmStatic
    fun supportedLanguages(capabilities: Capabilities?): Set<String> = capabilities.supportedLanguages()

    /**
     * Returns the LinkedHashSet built by the extension, typed as Set for Java callers.
     */
    @JvmStatic
    fun cardNames(capabilities: Capabilities?): Set<String> = capabilities.cardNames()

    @JvmStatic
    fun cardSchemes(capabilities: Capabilities?): Set<String> = capabilities.cardSchemes()

    @JvmStatic
    fun cardApplicationIds(capabilities: Capabilities?): Set<String> = capabilities.cardApplicationIds()

    @JvmStatic
    fun defaultCurrency(capabilities: Capabilities?): Currency? = capabilities.defaultCurrency()

    @JvmStatic
    fun defaultCurrency(capabilities: Capabilities?, fallback: Any?): Currency? = capabilities.defaultCurrency(fallback)

    @JvmStatic
    fun defaultLocale(capabilities: Capabilities?): Locale? = capabilities.defaultLocale()
}
