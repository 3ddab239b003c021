/*
 * Adds the transaction-specific request options on top of RequestOptionsImpl. Each option lives in
 * a public field and is read through a getter synchronized on the instance. Setters hand guard a
 * level (0 for batch type and receipt, 1 for locale and app title and text) along with the new and
 * current values, and guard decides whether the assignment runs. lockAndCopy locks the options and
 * can return a fresh copy built by copyTo. toBundle and toJson write the same twelve keys in the
 * same order.
 */
package app.bundle.marshal

import android.os.PersistableBundle
import app.bundle.message.Destination
import app.client.core.RequestOptionsImpl
import app.client.core.putValue
import app.client.core.toJsonField
import app.component.resolve.BundleBuilder
import app.util.describe
import io.renbeza.client.Tier
import io.renbeza.client.domain.BatchType
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Locale

internal open class TransactionOptions(destination: Destination) :
    RequestOptionsImpl(destination), TransactionRequestOptions {

    @JvmField var batchTypeValue: BatchType? = null
    @JvmField var receiptValue: Tier? = null
    @JvmField var appTitleValue: String? = null
    @JvmField var appTextValue: String? = null
    @JvmField var cardHolderLocaleValue: Locale? = null
    /**
     * This defaults to true and has no setter, so it changes only through copyTo or direct field
     * access.
     */
    @JvmField var amountIsoCodesValue: Boolean = true

    override var batchType: BatchType?
        get() = synchronized(this) { batchTypeValue }
        set(value) {
            guard(0, value, batchTypeValue) { batchTypeValue = value }
        }

    override val amountIsoCodes: Boolean
        get() = synchronized(this) { amountIsoCodesValue }

    // Without an explicit receipt tier, receipts are remote.
    override var receipt: Tier?
        get() = synchronized(this) { receiptValue ?: Tier.REMOTE }
        set(value) {
            // If guard lets a null through, the field is cleared, but the getter then reports
            // Tier.REMOTE again.
            guard(0, value, receiptValue) { receiptValue = value }
        }

    override var cardHolderLocale: Locale?
        get() = synchronized(this) { cardHolderLocaleValue }
        set(value) {
            guard(1, value, cardHolderLocaleValue) { cardHolderLocaleValue = value }
        }

    override var appTitle: String?
        get() = synchronized(this) { appTitleValue }
        set(value) {
            guard(1, value, appTitleValue) { appTitleValue = value }
        }

    override var appText: String?
        get() = synchronized(this) { appTextValue }
        set(value) {
            guard(1, value, appTextValue) { appTextValue = value }
        }

    override fun lockAndCopy(lockLevel: Int, copy: Boolean): TransactionOptions {
        // The lock is applied before any copy is made, so this instance is locked on both paths.
        lock(lockLevel)
        return if (copy) copyTo(TransactionOptions(source)) else this
    }

    override fun copyTo(optionsImpl: RequestOptionsImpl): TransactionOptions {
        // The superclass copies the base options; the cast expects a TransactionOptions target,
        // such as the one lockAndCopy passes.
        val copy = super.copyTo(optionsImpl) as TransactionOptions
        // The receipt getter falls back to Tier.REMOTE and so never returns null, which means this
        // branch always runs. A source with no receipt set therefore gives a copy with REMOTE
        // stored explicitly.
        if (receipt != null) {
            copy.receipt = receipt
        }
        // Null values are skipped here and below, so copying never clears a value the copy already
        // holds.
        if (cardHolderLocale != null) {
            copy.cardHolderLocale = cardHolderLocale
        }
        // With no setter available, the value is written to the copy's field through guard at
        // level 0. For example, a source holding false replaces the copy's default of true if
        // guard allows it.
        val amountIsoCodes = amountIsoCodes
        copy.guard(0, amountIsoCodes, copy.amountIsoCodesValue) {
            copy.amountIsoCodesValue = amountIsoCodes
        }
        if (appTitle != null) {
            copy.appTitle = appTitle
        }
        if (appText != null) {
            copy.appText = appText
        }
        if (batchType != null) {
            copy.batchType = batchType
        }
        return copy
    }

    override fun toBundle(): PersistableBundle {
        // The keys match toJson one for one, including the inherited request id, token, app locale
        // and POS data.
        return BundleBuilder()
            .putValue("requestId", requestId)
            .putValue("compatibility", compatibility)
            .putValue("batchType", batchType)
            .putValue("receipt", receipt)
            .putValue("token", token)
            .putValue("processingUpdates", processingUpdates)
            .putValue("appLocale", appLocale)
            .putValue("appTitle", appTitle)
            .putValue("appText", appText)
            .putValue("cardHolderLocale", cardHolderLocale)
            .putValue("amountIsoCodes", amountIsoCodes)
            .putValue("posData", posData)
            .bundle
    }

    /**
     * The first field opens the object with "{", and each later one is preceded by a comma, so no
     * comma comes before the closing brace.
     */
    override fun toJson(): String {
        return StringBuilder()
            .toJsonField("requestId", requestId, "{")
            .toJsonField("compatibility", compatibility)
            .toJsonField("batchType", batchType)
            .toJsonField("receipt", receipt)
            .toJsonField("token", token)
            .toJsonField("processingUpdates", processingUpdates)
            .toJsonField("appLocale", appLocale)
            .toJsonField("appTitle", appTitle)
            .toJsonField("appText", appText)
            .toJsonField("cardHolderLocale", cardHolderLocale)
            .toJsonField("amountIsoCodes", amountIsoCodes)
            .toJsonField("posData", posData)
            .append('}')
            .toString()
    }

    /**
     * The short form names only the type; toString adds the app and card holder locales, the
     * receipt tier and the class name of any activity to resume.
     */
    override fun toShortString(): String = describe(
        "TransactionRequestOptions",
    )

    override fun toString(): String = describe(
        "TransactionRequestOptions",
        appLocale, cardHolderLocale, receipt, activityToResume?.className
    )

    companion object
}
