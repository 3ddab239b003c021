/*
 * Builds one TransactionImpl from fixed positional values, renders it with toOutput in JSON, and
 * parses the text with JSONObject. The test then checks that each field is nested or flat as
 * expected.
 */
package app.domain

import io.renbeza.client.OutputTypes
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Currency

@RunWith(RobolectricTestRunner::class)
class TransactionImplTest {

    /** The JSON output is one object of the transaction's fields; without a store, its ids stand in. */
    @Test
    fun jsonOutput() {
        // The arguments are positional, so their order must match the constructor; 12_50 is the
        // literal 1250.
        val transaction = TransactionImpl(
            CachedAcquirer.getOrCreate("nets", "Nets"), "req-1", "pos-7", "T100", "42", BatchType.of("DAILY"),
            "000123", 5L, "ext-5", null, AidValue("A0000000041010", "Mastercard", "MC"), "1234", 1_700_000_000_000L,
            null, null, Scheme(2, "Mastercard"), TransactionTypes.PURCHASE, TransactionStates.COMPLETED,
            Amount(12_50, Currency.getInstance("DKK")), null, null, null
        )

        val json = JSONObject(transaction.toOutput(OutputTypes.JSON, null, null))

        assertEquals(1_700_000_000_000L, json.getJSONObject("date").getLong("time"))
        assertEquals("nets", json.getJSONObject("acquirer").getString("id"))
        assertEquals("DAILY", json.getString("batchType"))
        // No argument names a tier, yet origin is expected to be LOCAL.
        assertEquals(Tier.LOCAL.name, json.getString("origin"))
        assertEquals(5L, json.getJSONObject("store").getLong("id"))
        assertEquals("ext-5", json.getJSONObject("store").getString("acquirerStoreId"))
        assertEquals("MC", json.getJSONObject("aid").getString("scheme"))
        assertEquals(2, json.getJSONObject("scheme").getInt("id"))
        // The amount value comes out as 1250, the number given to Amount.
        assertEquals(1250L, json.getJSONObject("amount").getLong("value"))
        assertEquals("DKK", json.getJSONObject("amount").getString("currency"))
        assertEquals("PURCHASE", json.getString("type"))
        assertEquals("COMPLETED", json.getString("state"))
        // The cvm key must be absent, while posData must be present with a JSON null value; has
        // and isNull tell these two cases apart.
        assertFalse(json.has("cvm"))
        assertTrue(json.isNull("posData"))
    }
}
