package app.domain

import app.client.core.RequestFailure
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sign

object AmountFormatter {

    fun formatAmount(amount: Amount, locale: Locale?, mode: Int): String {
        // Fall back to the Danish locale when no country is given
        val formatLocale = if (locale == null || locale.country.isNullOrBlank()) Country.Denmark.locale() else locale

        // Build formatter according to the currency
        val currencyFormat = NumberFormat.getCurrencyInstance(formatLocale)
        // The value is in minor units, scaled by the currency's fraction digits: 1234 with 2
        // digits prints as 12.34.
        currencyFormat.maximumFractionDigits = amount.currency.defaultFractionDigits

        // Determine what to replace the symbol with
        val replace = when (mode) {
            2 -> amount.currency.getSymbol(formatLocale)
            1 -> amount.currency.currencyCode
            else -> ""
        }

        // Extract the locale's currency symbol
        val symbol = (Currency.getInstance(formatLocale)?.getSymbol(formatLocale) ?: replace)

        // Format the value
        var value = currencyFormat.format(
            amount.value / 10.0.pow(amount.currency.defaultFractionDigits),
        ).replace('\u00A0', ' ') // convert nbsp to whitespace

        // Mode 1 always swaps in the currency code. Other modes change the text only when the
        // locale symbol differs from the replacement.
        if (mode == 1 || symbol != replace) {
            // Replacements longer than one character get a space on each side; the final collapse
            // and trim remove any extra spaces.
            value = value.replace(symbol, if (replace.length > 1) " $replace " else replace) // Replace symbol
        }

        // Remove whitespace inside the parentheses of negative amounts
        if (amount.value < 0 && value.startsWith("(")) {
            value = value.replace(Regex("""\(\s+"""), "(").replace(Regex("""\s+\)"""), ")")
        }

        // Collapse whitespace runs into single spaces
        return value.replace(Regex("""\s+"""), " ").trim()
    }

    /**
     * A null second amount passes. A currency mismatch raises failure 320. Returns amount1 so
     * calls can be chained.
     */
    fun requireSameCurrency(amount1: Amount, amount2: Amount?): Amount {
        if (amount2 != null && amount1.currency != amount2.currency) {
            RequestFailure(code = 320, detailedCode = 1020, failureMessage = "invalid amount: $amount2 != $amount1").raiseFailureException()
        }
        return amount1
    }

    fun compareAmounts(amount1: Amount, amount2: Amount): Int {
        return (requireSameCurrency(amount1, amount2).value - amount2.value).sign
    }
}
