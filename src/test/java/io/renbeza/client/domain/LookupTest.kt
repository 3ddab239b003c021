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

    /** Each Congo and Iceland carry their own codes, so name and currency follow the code. */
    @Test
    fun countriesCarryOwnCodes() {
        assertEquals(Country.Congo, Country.of("CG"))
        assertEquals(Country.DemocraticRepublicOfCongo, Country.of("COD"))
        assertEquals(Currency.getInstance("XAF"), Country.Congo.currency())
        assertEquals(Country.Iceland, Country.get(352))
    }

    /** The countries of a currency are found, even though the scan passes Antarctica, which has none. */
    @Test
    fun countriesByCurrency() {
        assertEquals(listOf(Country.Denmark, Country.FaroeIslands, Country.Greenland), Country.of(Currency.getInstance("DKK")))
    }
}
