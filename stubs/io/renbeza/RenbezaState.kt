// Stand-in for the Renbeza payment app (package io.renbeza): what the app keeps between messages,
// see ServerService. The seed data (stores, user, cards) stands for the app's own configuration.
package io.renbeza

import android.os.PersistableBundle
import app.bundle.message.Version
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher

/**
 * A store of the app, with the acquirer and terminal it pays through. [limit] is the largest
 * amount it accepts, set when the store is configured; 0 for none.
 */
class RenbezaStore(
    val id: Long,
    val acquirerStoreId: String,
    val name: String,
    val address: String,
    val zip: String,
    val city: String,
    val country: String,
    val phone: String,
    val businessRegistrationNumber: String,
    val requirePin: Boolean,
    val acquirerId: String,
    val acquirerName: String,
    val terminalId: String,
    val currency: Currency,
    val locale: Locale,
) {
    var limit = 0
}

/**
 * A card the app's reader reads: its scheme, card application and number.
 */
class RenbezaCard(val scheme: Scheme, val aid: String, val aidName: String, val pan: String) {
    val partialPan: String get() = "*".repeat(pan.length - 4) + pan.takeLast(4)
    val loyaltyId: String get() = "LOYALTY-" + pan.takeLast(4)
}

/**
 * A transaction the app made for the request [requestId]; [state] changes when it is cancelled.
 */
class RenbezaTransaction(
    val requestId: String,
    val posReferenceNumber: String?,
    val type: String,
    var state: String,
    val amount: Amount,
    val card: RenbezaCard,
    val loyalty: Boolean,
    val store: RenbezaStore,
    val time: Long,
    val batchType: String,
    val stan: String,
    val receiptId: String,
    val cvm: String,
    val locale: Locale,
    val posData: PersistableBundle?,
) {
    /** One batch a day (UTC), named by the date. */
    val batchNumber: String = BATCH_FORMAT.format(Date(time))

    companion object {
        private val BATCH_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
}

class RenbezaState {

    val stores = mutableListOf(
        store(1001, "Harbour Street 1", "1050", "Copenhagen"),
        store(1002, "Market Square 4", "8000", "Aarhus"),
        store(1003, "Station Road 12", "5000", "Odense"),
        store(1004, "Canal Walk 7", "9000", "Aalborg"),
        store(1005, "Mill Lane 3", "6700", "Esbjerg"),
    )

    /** Passwords by user name. */
    val users = mutableMapOf(USERNAME to PASSWORD)

    /** The cards the reader holds, one a scheme; the first is read when no scheme is asked for. */
    val cards = mutableListOf(
        RenbezaCard(Scheme(1, "VISA"), "A0000000031010", "VISA CREDIT", "4111111111111111"),
        RenbezaCard(Scheme(2, "MASTERCARD"), "A0000000041010", "MASTERCARD", "5555555555554444"),
    )

    val privileges = Privileges.values().toMutableSet()

    val locales = mutableListOf(Locale.forLanguageTag("en-US"), Locale.forLanguageTag("da-DK"), Locale.forLanguageTag("de-DE"))

    val currencies = mutableListOf(Currency.getInstance("DKK"), Currency.getInstance("EUR"), Currency.getInstance("SEK"))

    /** The protocol versions (message routes) the app speaks. */
    val versions = mutableListOf(Version(1), Version(2), Version(3))

    /** Amounts the cashier types into the app for transactions started without one. */
    val keypad = ArrayDeque<Amount>()

    /** The user logged in, null if none. */
    var user: String? = null

    /** The store the app is configured for. */
    var store: RenbezaStore? = stores.first()

    val transactions = mutableListOf<RenbezaTransaction>()

    /** How long a transaction can still be cancelled, in milliseconds. */
    var cancellationInterval = 30 * 60_000L

    /** From this amount on the cardholder enters a PIN. */
    var cvmLimit = 5000L

    /** How many items a chunk of a list holds. */
    var storePageSize = 2
    var transactionPageSize = 3

    /** The tags the client sent. */
    val tags = mutableListOf<String>()

    var launches = 0

    private var stan = 0

    /** The key pair the client encrypts passwords with; made on first use. */
    val keyPair: KeyPair by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }

    val keyExpires = System.currentTimeMillis() + 24 * 3600_000L

    fun nextStan(): String = "%06d".format(++stan)

    /** The card read for the [scheme], the first card if null; null if no card has it. */
    fun cardFor(scheme: Scheme?): RenbezaCard? = cards.firstOrNull { scheme == null || it.scheme.id == scheme.id }

    /** The amount the cashier types: the next one queued, else the default in the [store]'s currency. */
    fun typedAmount(store: RenbezaStore): Amount = keypad.removeFirstOrNull() ?: Amount(LATE_AMOUNT, store.currency)

    fun decrypt(encrypted: ByteArray): ByteArray = Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
        init(Cipher.DECRYPT_MODE, keyPair.private)
        doFinal(encrypted)
    }

    private fun store(id: Long, address: String, zip: String, city: String) = RenbezaStore(
        id, "ACQ-$id", "Store $id", address, zip, city, "DK", "+45 7010 ${id}", "DK${id}0000",
        id % 2 == 0L, "ACQ-A", "Acquirer A", "T$id", Currency.getInstance("DKK"), Locale.forLanguageTag("da-DK"),
    )

    companion object {
        const val USERNAME = "merchant"
        const val PASSWORD = "secret"
        const val KEY_NAME = "renbeza-password-1"
        const val LATE_AMOUNT = 2500L
        const val APP_ID = "io.renbeza"
        const val APP_NAME = "Renbeza"
        const val APP_VERSION = "1.4.0"
        const val PROTOCOL_VERSION = "1.4.0"
    }
}
