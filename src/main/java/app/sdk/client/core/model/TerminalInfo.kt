package app.sdk.client.core.model

import android.os.PersistableBundle
import app.client.core.appendJsonField
import app.client.core.parse
import app.client.core.putValue
import app.component.resolve.BundleBuilder
import app.domain.ReceiptIdImpl
import app.domain.StoreImpl
import app.util.Describer
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import java.util.Locale
import kotlin.LazyThreadSafetyMode

/**
 * The receipt of a transaction as the app prints it: each field key maps to the pair of its printed
 * name and its value, either of which may be missing.
 */
class TerminalInfo(
    val requestId: String?,
    override val locale: Locale,
    val merchant: StoreImpl,
    val scheme: Scheme?,
    val schemeInfo: ReceiptIdImpl?,
    val fields: Map<String, Pair<String?, String?>>,
    val extras: PersistableBundle?
) : Receipt {

    override fun get(key: String): String? = fields[key]?.second

    /**
     * One line per field that has a value: its printed name, or the key when there is none, then
     * the value.
     */
    override fun format(): String = fields.entries
        .filter { it.value.second != null }
        .joinToString("\n") { "${it.value.first ?: it.key}: ${it.value.second}" }

    private val toStringLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { Describer.describe(this, "Receipt", arrayOf(requestId, locale, merchant, scheme, schemeInfo)) }
    private val jsonLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        val builder = StringBuilder()
        builder
            .appendJsonField("requestId", requestId, "{")
            .appendJsonField("locale", locale)
            .appendJsonField("merchant", merchant)
            .appendJsonField("scheme", scheme)
            .appendJsonField("schemeInfo", schemeInfo)
        for ((key, field) in fields) {
            builder.appendJsonField(key, field.second)
        }
        builder.append('}').toString()
    }

    override fun <T> toOutput(type: OutputType<T>, indent: Int?, format: String?): T {
        @Suppress("UNCHECKED_CAST") return when {
            type == OutputTypes.JSON -> jsonLazy.value as T
            type == OutputTypes.STRING -> toStringLazy.value as T
            type == OutputTypes.SHORT_STRING -> Describer.describe(this, "Receipt", arrayOf(requestId, locale)) as T
            type == OutputTypes.BUNDLE -> with(BundleBuilder()) {
                putValue("requestId", requestId)
                    .putValue("locale", locale)
                    .putValue("merchant", merchant)
                    .putValue("scheme", scheme)
                    .putValue("schemeInfo", schemeInfo)
                // A field goes in as "F.name" and "F.value", the layout the app sends it in.
                for ((key, field) in fields) {
                    putValue(key, field)
                }
                this
            }.bundle as T

            else -> type.parse(this, indent, format)
        }
    }

    override fun toString() = toStringLazy.value

    override fun immutable(): Boolean = true
}
