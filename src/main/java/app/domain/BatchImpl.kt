/*
 * Holds one batch's number, type, timestamp and currency and renders it in several output forms.
 * Identity rests on the batch number alone, while ordering follows the timestamp. The Date,
 * description and JSON forms are built on first use and then reused, whereas a bundle is rebuilt
 * on every toOutput call.
 */
package app.domain

import app.client.core.appendJsonField
import app.client.core.parse
import app.client.core.putValue
import app.util.Describer
import app.component.resolve.BundleBuilder
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.BatchType
import java.util.Currency
import java.util.Date
import kotlin.LazyThreadSafetyMode
import kotlin.math.sign

class BatchImpl(
    override val batchNumber: String,
    override val batchType: BatchType,
    epochMs: Long,
    override val currency: Currency
) : Batch {

    override val date: Long = epochMs
    /**
     * PUBLICATION mode lets racing threads each compute a value, but all of them then see the
     * first one stored.
     */
    private val dateLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { Date(date) }

    private val toStringLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { Describer.describe(this, "Batch", arrayOf<Any?>(batchNumber, date, currency)) }
    /**
     * Only the first field is given the opening brace, and the closing brace is added after the
     * last field. The date goes in as a Date, not as raw milliseconds.
     */
    private val jsonLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        val builder = StringBuilder()
        @Suppress("IMPLICIT_CAST_TO_ANY")
        builder
            .appendJsonField("date", dateLazy.value, "{")
            .appendJsonField("batchNumber", batchNumber)
            .appendJsonField("batchType", batchType)
            .appendJsonField("currency", currency)
        builder.append('}').toString()
    }

    /**
     * Orders by timestamp, earliest first: a date of 1000 against 400 gives 600, whose sign is 1.
     */
    override fun compareTo(other: Batch) = (date - other.date).sign

    override fun equals(other: Any?): Boolean = if (other is BatchImpl) when {
        this === other -> true
        else -> batchNumber == other.batchNumber
    } else false

    override fun hashCode(): Int = batchNumber.hashCode()

    override fun <T> toOutput(type: OutputType<T>, schemaOrdinal: Int?, schemaName: String?): T {
        @Suppress("UNCHECKED_CAST") return when {
            type == OutputTypes.JSON -> jsonLazy.value as T
            type == OutputTypes.STRING -> toStringLazy.value as T
            type == OutputTypes.SHORT_STRING -> batchNumber as T
            type == OutputTypes.BUNDLE -> with(BundleBuilder()) {
                putValue("date", dateLazy.value)
                    .putValue("batchNumber", batchNumber)
                    .putValue("batchType", batchType)
                    .putValue("currency", currency)
            }.bundle as T

            else -> type.parse(this, schemaOrdinal, schemaName)
        }
    }

    override fun toString() = toStringLazy.value

    override fun immutable(): Boolean = true

    companion object
}
