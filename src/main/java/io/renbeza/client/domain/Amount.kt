package io.renbeza.client.domain

import app.domain.AmountFormatter
import java.util.Currency
import java.util.Locale

/**
 * An amount in minor units of its currency: 1234 DKK is 12.34 kr. Arithmetic on two amounts
 * requires the same currency (failure 320/1020 otherwise).
 */
data class Amount(val value: Long, val currency: Currency) : Comparable<Amount> {

    operator fun plus(other: Amount): Amount = Amount(AmountFormatter.requireSameCurrency(this, other).value + other.value, currency)

    operator fun minus(other: Amount): Amount = Amount(AmountFormatter.requireSameCurrency(this, other).value - other.value, currency)

    operator fun minus(value: Long): Amount = Amount(this.value - value, currency)

    fun negated(): Amount = Amount(-value, currency)

    override fun compareTo(other: Amount): Int = AmountFormatter.compareAmounts(this, other)

    /**
     * Formatted for the [locale] with the currency's symbol, e.g. 1234 DKK in da_DK gives "12,34 kr.".
     * A null locale or one without a country formats for Denmark.
     */
    fun forDisplay(locale: Locale?): String = AmountFormatter.formatAmount(this, locale, 2)
}
