package io.renbeza.client.domain

import io.renbeza.client.FailureException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Currency
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AmountTest {

    private val dkk = Currency.getInstance("DKK")

    /** Sums, differences and negation stay in minor units of the one currency. */
    @Test
    fun arithmeticKeepsTheCurrency() {
        val total = Amount(1000, dkk) + Amount(250, dkk) - Amount(50, dkk) - 200L
        assertEquals(Amount(1000, dkk), total)
        assertEquals(Amount(-1000, dkk), total.negated())
    }

    /** Adding an amount of another currency raises failure 320/1020. */
    @Test
    fun addingDifferentCurrenciesFails() {
        val e = assertThrows(FailureException::class.java) { Amount(1000, dkk) + Amount(1000, Currency.getInstance("EUR")) }
        assertEquals(320, e.failure.code)
        assertEquals(1020, e.failure.detailedCode)
    }

    /** The amount is formatted for the locale, with the currency's own symbol. */
    @Test
    fun forDisplayFormatsForTheLocale() {
        val amount = Amount(123456, dkk)
        assertEquals("1.234,56 kr.", amount.forDisplay(Locale("da", "DK")))
        assertEquals("DKK 1,234.56", amount.forDisplay(Locale.US))
    }
}
