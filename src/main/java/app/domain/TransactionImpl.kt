/*
 * Holds the fields of one payment transaction and renders them as JSON, text, a short description,
 * a PersistableBundle or any other output type handled by parseOutput. Equality compares most
 * identifying fields but ignores auditNumber, store, cvm, receipt and posData. Ordering uses only
 * the date. The Date object, the long description and the JSON text are built lazily on first use.
 * The cached JSON is used only while posData is null, because a PersistableBundle can change after
 * construction.
 */
package app.domain

import android.os.PersistableBundle
import app.client.core.parseOutput
import app.client.core.putValue
import app.client.core.toJsonField
import app.component.resolve.BundleBuilder
import app.util.describe
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import java.util.Date
import java.util.Objects
import kotlin.math.sign

class TransactionImpl(
    override val acquirer: CachedAcquirer,
    override val requestId: String?,
    override val posReferenceNumber: String?,
    override val terminalId: String?,
    override val batchNumber: String?,
    override val batchType: BatchType?,
    override val auditNumber: String?,
    override val storeId: Long,
    override val acquirerStoreId: Any?,
    override val store: StoreImpl?,
    override val aid: AidValue,
    override val partialPan: String?,
    epoch: Long,
    override val loyaltyId: LoyaltyIdImpl?,
    override val receiptId: ReceiptIdImpl?,
    override val scheme: Scheme?,
    override val type: TransactionType?,
    override val state: TransactionState?,
    override val amount: Amount?,
    override val cvm: TransactionCvm?,
    override val receipt: Receipt?,
    override val posData: PersistableBundle?
) : Transaction {

    // epoch milliseconds
    override val date: Long = epoch
    /**
     * With PUBLICATION mode, concurrent first reads may each build a Date, and the first one
     * stored is kept.
     */
    private val dateLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { Date(epoch) }

    /**
     * A transaction with a request id counts as local; one without counts as remote.
     */
    override val origin: Tier = if (requestId == null) Tier.REMOTE else Tier.LOCAL

    override val appData: PersistableBundle? get() = posData

    /**
     * Returns only -1, 0 or 1; for example, dates 1000 and 400 give 600, whose sign is 1.
     */
    override fun compareTo(other: Transaction): Int = (date - other.date).sign

    /**
     * Only another TransactionImpl can be equal, so a different Transaction implementation with
     * identical data compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is TransactionImpl) false
        else if (this === other) true
        else acquirer == other.acquirer
                && posReferenceNumber == other.posReferenceNumber
                && requestId == other.requestId
                && batchNumber == other.batchNumber
                && batchType == other.batchType
                && terminalId == other.terminalId
                && storeId == other.storeId
                && acquirerStoreId == other.acquirerStoreId
                && aid == other.aid
                && partialPan == other.partialPan
                && date == other.date
                && loyaltyId == other.loyaltyId
                && receiptId == other.receiptId
                && scheme == other.scheme
                && type == other.type
                && amount == other.amount
                && state == other.state
    }

    /**
     * acquirerStoreId is compared in equals but not hashed here, which still keeps equal objects
     * on equal hashes.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            acquirer,
            posReferenceNumber,
            requestId,
            batchNumber,
            batchType,
            terminalId,
            storeId,
            aid,
            partialPan,
            date,
            loyaltyId,
            receiptId,
            scheme,
            type,
            amount,
            state
        )
    }

    /**
     * Decides whether the cached JSON may be reused by toOutput.
     */
    override fun immutable(): Boolean {
        return posData == null
    }

    /**
     * The integer and pattern arguments are used only by the parseOutput fallback.
     */
    override fun <T> toOutput(type: OutputType<T>, integer: Int?, pattern: String?): T {
        val o: Any? = when {
            // With posData present, JSON is rebuilt on every call so the bundle's current contents
            // are written.
            type == OutputTypes.JSON -> if (immutable()) jsonLazy.value else format(this)
            type == OutputTypes.STRING -> stringLazy.value
            type == OutputTypes.SHORT_STRING -> describe("Transaction", requestId, batchNumber, amount, this.type)
            // The date goes in as a Date; without a store object, a nested bundle holding storeId
            // and acquirerStoreId takes its place.
            type == OutputTypes.BUNDLE -> BundleBuilder().putValue("date", dateLazy.value).putValue("acquirer", acquirer)
                .putValue("posReferenceNumber", posReferenceNumber).putValue("terminalId", terminalId)
                .putValue("batchNumber", batchNumber).putValue("batchType", batchType).putValue("auditNumber", auditNumber)
                .putValue("origin", origin).putValue("requestId", requestId).putValue("partialPan", partialPan)
                .putValue("loyaltyId", loyaltyId).putValue("receiptId", receiptId).putValue("scheme", scheme).putValue(
                    "store",
                    store ?: BundleBuilder().putValue("id", storeId).putValue("acquirerStoreId", acquirerStoreId).bundle
                ).putValue("aid", aid)
                .putValue("amount", amount).putValue("type", this.type).putValue("cvm", cvm).putValue("state", state)
                .putValue("receipt", receipt).putValue("posData", posData).bundle
            else -> parseOutput(type, this, integer, pattern)
        }
        // The cast is unchecked, so an OutputType whose T differs from the branch's actual value
        // fails only at the caller's use site.
        @Suppress("UNCHECKED_CAST") return o as T
    }

    /**
     * This shares the cached long description with the STRING output.
     */
    override fun toString(): String = stringLazy.value

    /**
     * The receipt is reduced to the marker "R" or null, so receipt contents never appear in the
     * text.
     */
    private val stringLazy =
        lazy(LazyThreadSafetyMode.PUBLICATION) { describe("Transaction", requestId, terminalId, posReferenceNumber, batchNumber, batchType, auditNumber, acquirerStoreId, scheme, aid.aid, aid.name, date, type, amount, state, if (receipt == null) null else "R") }

    /**
     * The cache is read only when immutable() is true.
     */
    private val jsonLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { format(this) }

    companion object Formatter {
        /**
         * The first field passes "{" to open the object, and the closing brace is appended last.
         * The store is written unquoted, either as the store value or as raw JSON built from its
         * id. acquirerStoreId and posData are written even when null.
         */
        private fun format(t: TransactionImpl): String {
            return StringBuilder()
                .toJsonField("date", t.dateLazy.value, "{")
                .toJsonField("acquirer", t.acquirer)
                .toJsonField("posReferenceNumber", t.posReferenceNumber)
                .toJsonField("terminalId", t.terminalId)
                .toJsonField("batchNumber", t.batchNumber)
                .toJsonField("batchType", t.batchType)
                .toJsonField("auditNumber", t.auditNumber)
                .toJsonField("origin", t.origin)
                .toJsonField("requestId", t.requestId)
                .toJsonField("partialPan", t.partialPan)
                .toJsonField("loyaltyId", t.loyaltyId)
                .toJsonField("receiptId", t.receiptId)
                .toJsonField("scheme", t.scheme)
                // without a store object, the store is written as raw JSON from its id and acquirer store id
                .toJsonField(
                    "store",
                    t.store ?: StringBuilder().toJsonField("id", t.storeId, "{").toJsonField("acquirerStoreId", t.acquirerStoreId, skipNull = false).append('}').toString(),
                    quote = false
                )
                .toJsonField("aid", t.aid)
                .toJsonField("amount", t.amount)
                .toJsonField("type", t.type)
                .toJsonField("cvm", t.cvm)
                .toJsonField("state", t.state)
                .toJsonField("receipt", t.receipt)
                .toJsonField("posData", t.posData, skipNull = false)
                .append('}')
                .toString()
        }
    }

}
