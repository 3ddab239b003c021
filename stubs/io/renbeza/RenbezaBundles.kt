// Stand-in for the Renbeza payment app (package io.renbeza): the bundles it sends, in the layouts
// the library's marshallers read (BundleParser, BundleConfigMarshaller, BundleMarshaller,
// ResultMapper, Marshaller), written with the library's own key classes.
package io.renbeza

import android.os.PersistableBundle
import app.activity.tasks.ConfigKeys.StringPairKeys
import app.activity.tasks.ConfigKeys.StringTripleKeys
import app.activity.tasks.FailureKeys
import app.bundle.message.set
import app.sdk.base.bundle.protocol.fields.StoreFields
import app.sdk.common.ipc.protocol.keys.AmountKeys
import app.sdk.common.ipc.protocol.keys.BatchKeys
import app.sdk.common.ipc.protocol.keys.CardKeys
import app.sdk.common.ipc.protocol.keys.ReceiptKeys
import app.sdk.common.ipc.protocol.keys.SchemeInfoKeys
import app.sdk.common.ipc.protocol.keys.SchemeKeys
import app.sdk.common.ipc.protocol.keys.TransactionKeys
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import java.util.Locale

/** The key of the entry count of a list, as the marshallers read it. */
internal const val COUNT_KEY = "115"

/** The bundles as a list: entry i under "i-", the count under [COUNT_KEY] if [counted]. */
internal fun listBundle(items: List<PersistableBundle>, counted: Boolean) = PersistableBundle().apply {
    items.forEachIndexed { i, item -> putPersistableBundle("$i-", item) }
    if (counted) putInt(COUNT_KEY, items.size)
}

internal fun storeBundle(store: RenbezaStore) = PersistableBundle().apply {
    this[StoreFields.id] = store.id.toString()
    this[StoreFields.acquirerStoreId] = store.acquirerStoreId
    this[StoreFields.name] = store.name
    this[StoreFields.address] = store.address
    this[StoreFields.zip] = store.zip
    this[StoreFields.city] = store.city
    this[StoreFields.country] = store.country
    this[StoreFields.phone] = store.phone
    this[StoreFields.businessRegistrationNumber] = store.businessRegistrationNumber
    this[StoreFields.requirePin] = store.requirePin
}

internal fun acquirerBundle(store: RenbezaStore) = PersistableBundle().apply {
    this[StringPairKeys.first] = store.acquirerId
    this[StringPairKeys.second] = store.acquirerName
}

internal fun schemeBundle(scheme: Scheme) = PersistableBundle().apply {
    this[SchemeKeys.id] = scheme.id
    this[SchemeKeys.name] = scheme.name
}

/** A card application as an aid: application id, its name and the scheme's name. */
internal fun aidBundle(card: RenbezaCard) = PersistableBundle().apply {
    this[StringTripleKeys.first] = card.aid
    this[StringTripleKeys.second] = card.aidName
    this[StringTripleKeys.third] = card.scheme.name
}

/** A loyalty card: its loyalty id and partial number, with scheme and aid. */
internal fun cardBundle(card: RenbezaCard) = aidBundle(card).apply {
    putAll(schemeBundle(card.scheme))
    this[CardKeys.applicationId] = card.loyaltyId
    this[CardKeys.label] = card.partialPan
}

internal fun amountBundle(amount: Amount) = PersistableBundle().apply {
    this[AmountKeys.value] = amount.value
    this[AmountKeys.currency] = amount.currency.currencyCode
}

internal fun transactionBundle(t: RenbezaTransaction) = PersistableBundle().apply {
    this[TransactionKeys.requestId] = t.requestId
    this[TransactionKeys.posReferenceNumber] = t.posReferenceNumber
    this[TransactionKeys.id] = t.card.partialPan
    this[TransactionKeys.batchNumber] = t.batchNumber
    this[TransactionKeys.batchType] = t.batchType
    this[TransactionKeys.sequenceNumber] = t.store.id.toString()
    this[TransactionKeys.timestamp] = t.time
    this[TransactionKeys.type] = t.type
    this[TransactionKeys.state] = t.state
    this[TransactionKeys.cvm] = t.cvm
    this[TransactionKeys.reference] = t.store.acquirerStoreId
    this[TransactionKeys.terminalId] = t.store.terminalId
    this[TransactionKeys.stan] = t.stan
    this[TransactionKeys.cardData] = aidBundle(t.card)
    this[TransactionKeys.amount] = amountBundle(t.amount)
    this[TransactionKeys.merchant] = storeBundle(t.store)
    if (t.loyalty) this[TransactionKeys.card] = cardBundle(t.card)
    this[TransactionKeys.schemeInfo] = schemeBundle(t.card.scheme).apply { this[SchemeInfoKeys.id] = t.receiptId }
    this[TransactionKeys.scheme] = schemeBundle(t.card.scheme)
    this[TransactionKeys.extras] = t.posData
    this[TransactionKeys.receipt] = receiptBundle(t)
    this[TransactionKeys.processing] = acquirerBundle(t.store)
}

/**
 * The receipt of a transaction: each field F as printed name and value under the hash codes of
 * "F.name" and "F.value", as the marshaller reads them.
 */
internal fun receiptBundle(t: RenbezaTransaction, locale: Locale = t.locale) = PersistableBundle().apply {
    this[ReceiptKeys.locale] = locale.toLanguageTag()
    this[ReceiptKeys.scheme] = schemeBundle(t.card.scheme)
    this[SchemeInfoKeys.id] = t.receiptId
    this[ReceiptKeys.merchant] = storeBundle(t.store)
    for ((field, printed, value) in listOf(
        Triple("TERM", "Terminal", t.store.terminalId),
        Triple("STAN", "STAN", t.stan),
        Triple("STORE_PHONE", "Phone", t.store.phone),
        Triple("STORE_BRN", "Reg. no.", t.store.businessRegistrationNumber),
    )) {
        putString("$field.name".hashCode().toString(), printed)
        putString("$field.value".hashCode().toString(), value)
    }
}

/** A batch: its number and type, the time of its first transaction as its date, and currency. */
internal fun batchBundle(transactions: List<RenbezaTransaction>) = PersistableBundle().apply {
    val first = transactions.first()
    this[BatchKeys.number] = first.batchNumber
    this[TransactionKeys.batchType] = first.batchType
    this[BatchKeys.date] = first.time
    this[BatchKeys.currency] = first.amount.currency.currencyCode
}

/**
 * A failure of the app. The tag is the app's own side (LOCAL), which the client reads as REMOTE;
 * the count -200 makes the client report code 450 with this code as the detailed code, while
 * code 110 with detail 60 (busy) is read as 430/60.
 */
internal fun failureBundle(code: Int, detail: Int?, reason: String, subject: PersistableBundle?, requestId: String?, count: Int? = -200) =
    PersistableBundle().apply {
        this[FailureKeys.tierKey] = Tier.LOCAL.name
        this[FailureKeys.nameKey] = requestId
        this[FailureKeys.codeKey] = code
        this[FailureKeys.detailKey] = detail
        this[FailureKeys.reasonKey] = reason
        this[FailureKeys.countKey] = count
        this[FailureKeys.subjectKey] = subject
    }
