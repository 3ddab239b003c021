package io.renbeza.client.domain

import java.util.Currency
import java.util.Locale

/**
 * Static Currency look-ups, like [Country.Countries]: get gives null for an unknown currency, of
 * throws.
 */
object Currencies {

    /**
     * Takes a Currency, an ISO 4217 code (upper-cased with Locale.US) or a Locale, whose country's
     * currency is returned.
     */
    operator fun get(currencyCode: Any?): Currency? = try {
        when (currencyCode) {
            is Currency -> currencyCode
            is CharSequence -> Currency.getInstance(currencyCode.toString().uppercase(Locale.US))
            is Locale -> Currency.getInstance(currencyCode)
            else -> null
        }
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * Throws IllegalArgumentException with the code prefixed by "!" when nothing matches.
     */
    fun of(currencyCode: Any?): Currency = get(currencyCode) ?: throw IllegalArgumentException("!$currencyCode")
}
