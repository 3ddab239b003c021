package io.renbeza.client.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Currency
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LookupTest {

    /** A currency is found by its code in any case or by a locale; of throws for an unknown one. */
    @Test
    fun currenciesByCodeOrLocale() {
        val dkk = Currency.getInstance("DKK")
        assertEquals(dkk, Currencies["dkk"])
        assertEquals(dkk, Currencies[Locale("da", "DK")])
        assertNull(Currencies["XYZ"])
        assertThrows(IllegalArgumentException::class.java) { Currencies.of("XYZ") }
    }

    /** A country is found by alpha-2, alpha-3 or numeric code, and makes amounts in its currency. */
    @Test
    fun countriesByCode() {
        assertEquals(Country.Denmark, Country.of("dk"))
        assertEquals(Country.Denmark, Country.get("DNK"))
        assertEquals(Country.Denmark, Country.get("208" as Any?))
        assertEquals(Amount(100, Currency.getInstance("DKK")), Country.Denmark.amountOf(100))
    }
}
