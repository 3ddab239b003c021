/*
 * Turns arbitrary values into two forms: entries of a BundleBuilder under dotted keys, and JSON
 * text fragments. It also wraps OutputType parsing so that parse errors become raised failures.
 * putValue and toJsonField choose a branch by runtime type in a when, and the first matching
 * branch wins, so branch order decides how a value that fits several types is written. Nested
 * domain objects recurse through the same entry point, while collections and arrays go through
 * putList or toJsonArray, which key or separate elements by position. The top-level functions only
 * forward to these entry points under extension or alternate names.
 */
package app.client.core

import android.content.ComponentName
import android.os.PersistableBundle
import app.bundle.message.ChunkDetails
import app.component.resolve.BundleBuilder
import app.domain.CachedAcquirer
import app.domain.LoyaltyIdImpl
import app.domain.ReceiptIdImpl
import app.util.Named
import app.util.Timestamp
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.notAvailable
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Holds no state apart from the escapes table, which is built once when the object is initialised
 * and is only read here, by quoteJson.
 */
object ValueCodec {

    /**
     * Any exception from outputFrom becomes a RequestFailure with code 320 and request code 2000. A
     * RequestFailure returned directly is treated the same way. The raw output is attached before
     * the failure is raised.
     */
    fun <T> parseOutput(type: OutputType<T>, output: Output?, indent: Int?, format: String?): T {
        // The catch returns a RequestFailure instead of throwing, so thrown errors and returned
        // failures reach the same handling below.
        val parsed = try {
            type.outputFrom(output, indent, format)
        } catch (e: Exception) {
            RequestFailure(code = 320, requestCode = 2000, error = e)
        }

        return if (parsed is RequestFailure) {
            parsed.value = output
            parsed.raiseFailureException()
        } else {
            // Unchecked cast that relies on outputFrom returning a T whenever it is not a
            // RequestFailure.
            parsed as T
        }
    }

    /**
     * Writes value into builder and returns that same builder, so calls can be chained. Structured
     * values are spread over keys made of key, a dot and a field name, so an Amount under total
     * becomes total.value and total.currency. Currency, Named, Enum and Class values become one
     * string, which is written under key itself.
     */
    fun putValue(builder: BundleBuilder, key: String, value: Any?): BundleBuilder {

        // A null value writes nothing, so the key stays absent rather than holding null.
        if (value == null) return builder
        // Branches that return early have already written their own keys; only branches that yield
        // a value fall through to the single put at the end.
        val component = when (value) {
            is Output -> value.toOutput(OutputTypes.BUNDLE)
            is Locale -> {
                builder.put("$key.country", value.country)
                builder.put("$key.language", value.language)
                return builder
            }
            is Amount -> {
                builder.put("$key.value", value.value)
                builder.put("$key.currency", value.currency.currencyCode)
                return builder
            }
            is Aid -> {
                builder.put("$key.aid", value.aid)
                builder.put("$key.name", value.name)
                builder.put("$key.scheme", value.scheme)
                return builder
            }
            is Scheme -> {
                builder.put("$key.id", value.id)
                builder.put("$key.name", value.name)
                return builder
            }
            is CachedAcquirer -> {
                builder.put("$key.id", value.id)
                builder.put("$key.name", value.name)
                return builder
            }
            is LoyaltyIdImpl -> {
                builder.put("$key.id", value.id)
                builder.put("$key.partialPan", value.partialPan)
                // A nested scheme or aid recurses one level deeper, giving keys such as
                // key.scheme.id and key.scheme.name; a null scheme or aid adds no keys.
                putValue(builder, "$key.scheme", value.scheme)
                putValue(builder, "$key.aid", value.aid)
                return builder
            }
            is ReceiptIdImpl -> {
                builder.put("$key.id", value.id)
                putValue(builder, "$key.scheme", value.scheme)
                return builder
            }
            is ComponentName -> {
                builder.put("$key.packageName", value.packageName)
                builder.put("$key.className", value.className)
                return builder
            }
            is Pair<*, *> -> {
                // A Pair becomes key.name and key.value, and a null half is dropped by the null
                // check at the top of the recursive call.
                putValue(builder, "$key.name", value.first)
                putValue(builder, "$key.value", value.second)
                return builder
            }
            is Date -> {
                builder.put("$key.time", value.time)
                // timeUtc is the time formatted in UTC, and timeLocal is Date.toString in the
                // device's default time zone.
                builder.put("$key.timeUtc", Timestamp.FACTORY.format(value.time))
                builder.put("$key.timeLocal", value.toString())
                return builder
            }
            is Timestamp -> {
                // value.time is taken as the server time and value.reference as the device time.
                // Each is written as a full Date group, for example key.server.time,
                // key.server.timeUtc and key.server.timeLocal.
                val serverTime = Date(value.time)
                val deviceTime = Date(value.reference)
                // The estimated time is the server time advanced by the time elapsed since the
                // device time, at the current device clock.
                val estimatedTime = Date(value.relativeTo(System.currentTimeMillis()) + value.time)
                // The skew is server minus device in milliseconds: a server time of 10000 and a
                // device time of 9400 give 600, and a device clock ahead of the server gives a
                // negative skew.
                val skew = value.time - value.reference
                putValue(builder, "$key.server", serverTime)
                putValue(builder, "$key.device", deviceTime)
                putValue(builder, "$key.estimated", estimatedTime)
                builder.put("$key.skew", TimeUnit.MILLISECONDS.convert(skew, TimeUnit.MILLISECONDS))
                // The zone is read from the device default at the moment of the call; it is not
                // part of the Timestamp.
                builder.put("$key.timeZone", TimeZone.getDefault().id)
                return builder
            }
            is Currency -> value.currencyCode
            is Named -> value.name
            is Enum<*> -> value.name
            is Class<*> -> value.name
            is ChunkDetails -> {
                builder.put("$key.chunk", value.chunk)
                builder.put("$key.start", value.start)
                builder.put("$key.end", value.end)
                builder.put("$key.last", value.last)
                builder.put("$key.capped", value.capped)
                return builder
            }
            is Collection<*> -> {
                // Collections and every primitive or object array are written as one nested bundle
                // under key through putList, not spread over dotted keys.
                putList(builder, key, value)
                return builder
            }
            is Array<*> -> {
                putList(builder, key, value.asList())
                return builder
            }
            is IntArray -> {
                putList(builder, key, value.asList())
                return builder
            }
            is LongArray -> {
                putList(builder, key, value.asList())
                return builder
            }
            is ByteArray -> {
                putList(builder, key, value.asList())
                return builder
            }
            is ShortArray -> {
                putList(builder, key, value.asList())
                return builder
            }
            is DoubleArray -> {
                putList(builder, key, value.asList())
                return builder
            }
            is CharArray -> {
                putList(builder, key, value.asList())
                return builder
            }
            is BooleanArray -> {
                putList(builder, key, value.asList())
                return builder
            }
            is Map<*, *> -> BundleBuilder().apply {
                for ((k, v) in value) {
                    putValue(this, k.toString(), v)
                }
            }.bundle
            else -> value
        }

        // Only Output, Currency, Named, Enum, Class, Map and unmatched values reach this put.
        builder.put(key, component)
        return builder
    }

    /**
     * Element positions become the keys 0, 1, 2 and so on of a fresh bundle put under key. A list
     * of two Amounts therefore gives 0.value, 0.currency, 1.value and 1.currency inside it. Null
     * elements leave gaps in the numbering, and an empty list still writes an empty bundle.
     */
    fun putList(builder: BundleBuilder, key: String, list: Iterable<*>) {
        val bundle = BundleBuilder().apply {
            for ((index, value) in list.withIndex()) {
                putValue(this, index.toString(), value)
            }
        }.bundle
        builder.put(key, bundle)
    }

    /**
     * Returns one JSON fragment: head, then "key": when key is given, then the value's JSON. head
     * is the separator the caller needs: a comma between fields, { for the first field of an
     * object, or nothing for a bare value. For example, ("id", 7) gives ,"id":7 and (null, 7, "")
     * gives 7.
     */
    fun toJsonField(key: String?, any: Any?, head: String = ",", quote: Boolean = any is CharSequence, orNull: Boolean = true): String {
        // For null, when orNull is set the result is head plus null, or head"key":null when a key
        // is given. Otherwise the result is the empty string, and head is dropped with it, so the
        // caller must not count on a separator.
        val value = any ?: return if (orNull) {
            if (key == null) head + "null" else "$head\"$key\":null"
        } else {
            ""
        }
        // Most branches build a complete JSON value and ignore quote; quote only changes the
        // CharSequence branch and the final else branch.
        val json: Any? = when (value) {
            is Output -> value.toOutput(OutputTypes.JSON)
            is Locale -> StringBuilder().append("""{"country":"""").append(value.country)
                .append(""""""")
                .append(""","language":"""").append(value.language).append(""""""")
                .append("}").toString()

            is Amount -> StringBuilder().append("""{"value":""").append(value.value)
                .append(""","currency":"${value.currency}"}""").toString()
            is ReceiptIdImpl -> StringBuilder().append("""{"id":"""").append(value.id)
                .append("""","scheme":""")
                .append(toJsonField(null, value.scheme, ""))
                .append("}").toString()
            is ComponentName -> StringBuilder().append("""{"packageName":"""").append(value.packageName).append(""""""")
                .append(""","className":"""").append(value.className).append(""""""").append("}").toString()
            is Currency -> StringBuilder().append('"').append(value).append('"').toString()
            is Country -> StringBuilder().append('"').append(value).append('"').toString()
            is BatchType -> StringBuilder().append('"').append(value).append('"').toString()
            is Named -> StringBuilder().append('"').append(value.name).append('"').toString()
            is Enum<*> -> StringBuilder().append('"').append(value.name).append('"').toString()
            is Class<*> -> StringBuilder().append('"').append(value.name).append('"').toString()
            is Scheme -> {
                // The name member is added only when notAvailable is false for it, so the object
                // may hold the id alone; the CachedAcquirer branch below follows the same rule.
                val idJson = """{"id":${value.id}"""
                if (value.name.notAvailable()) StringBuilder().append(idJson)
                    .append("}").toString()
                else StringBuilder().append(idJson).append(""","name":"""").append(value.name)
                    .append("\"}").toString()
            }
            is CachedAcquirer -> {
                val idJson = """{"id":"""".plus(value.id).plus("\"")
                if (value.name.notAvailable()) StringBuilder().append(idJson)
                    .append("}").toString()
                else StringBuilder().append(idJson).append(""","name":"""").append(value.name).append("\"}")
                    .toString()
            }
            is LoyaltyIdImpl ->
                StringBuilder().append("""{"id":"""").append(value.id)
                    .append("""","scheme":""")
                    .append(toJsonField(null, value.scheme, ""))
                    .append(""","partialPan":""")
                    .append(value.partialPan?.let { quoteJson(it) } ?: "null")
                    .append(""","aid":""")
                    .append(toJsonField(null, value.aid, ""))
                    .append("}")
                    .toString()

            is Date -> StringBuilder().append("""{"time":""").append(value.time)
                .append(
                    ""","timeUtc":""",
                ).append("\"").append(Timestamp.FACTORY.format(value.time)).append("\"")
                .append(
                    ""","timeLocal":""",
                ).append(quoteJson("$value"))
                .append("}").toString()

            is Timestamp -> StringBuilder().append("""{"server":""")
                .append(toJsonField(null, Date(value.time), ""))
                .append(""","device":""")
                .append(toJsonField(null, Date(value.reference), ""))
                .append(""","estimated":""")
                .append(toJsonField(null, Date(value.relativeTo(System.currentTimeMillis()) + value.time), ""))
                .append(""","skew":""").append(
                    TimeUnit.MILLISECONDS.convert(
                        value.time - value.reference,
                        TimeUnit.MILLISECONDS
                    )
                )
                .append(
                    ""","timeZone":"""",
                ).append("${TimeZone.getDefault().id}\"")
                .append("}").toString()

            is Pair<*, *> -> {
                val first = value.first
                val second = value.second
                // Each half of the Pair goes through toJsonField with an empty head, so only the
                // bare value follows the member name. A null half leaves its member out, and both
                // halves null give the JSON literal null, not an empty object.
                val name = if (first == null) null else "\"name\":" + toJsonField(null, first, "")
                val wert = if (second == null) null else "\"value\":" + toJsonField(null, second, "")

                if (first == null && second == null) "null"
                else StringBuilder().append('{').apply {
                    // With first 1 and second null only name is written, giving {"name":1}; when
                    // both halves are present they are joined by a comma.
                    if (first == null) append(wert) else if (second == null) append(name) else append(
                        name
                    ).append(",").append(wert)
                }.append("}").toString()
            }
            is Aid -> {
                // The scheme member is left out when notAvailable is true for it.
                if (value.scheme.notAvailable()) {
                    StringBuilder().append("""{"aid":"""").append(value.aid)
                        .append("""","name":"""").append(value.name).append("\"}").toString()
                } else {
                    StringBuilder().append("""{"aid":"""").append(value.aid)
                        .append("""","name":"""").append(value.name)
                        .append("""","scheme":"""").append(value.scheme).append("\"}").toString()
                }
            }
            is ChunkDetails -> {
                StringBuilder().append("""{"chunk":""").append(value.chunk)
                    .append(
                        ""","start":""",
                    ).append(value.start)
                    .append(
                        ""","end":""",
                    ).append(value.end)
                    .append(
                        ""","last":""",
                    ).append(value.last)
                    .append(
                        ""","capped":""",
                    ).append(value.capped).append("}").toString()
            }
            // Collections
            is Array<*> -> {
                // Every array type and Collection ends up in toJsonArray, which writes the
                // elements as JSON values in iteration order.
                toJsonArray(value.asList())
            }
            is IntArray -> {
                toJsonArray(value.asList())
            }
            is LongArray -> {
                toJsonArray(value.asList())
            }
            is Collection<*> -> {
                toJsonArray(value)
            }
            is ByteArray -> {
                toJsonArray(value.asList())
            }
            is ShortArray -> {
                toJsonArray(value.asList())
            }
            is DoubleArray -> {
                toJsonArray(value.asList())
            }
            is CharArray -> {
                toJsonArray(value.asList())
            }
            is BooleanArray -> {
                toJsonArray(value.asList())
            }
            is Map<*, *> -> {
                // The first field gets { as its head and later fields get a comma, so the closing
                // brace is added only after something was written, and an empty map gives {}. A
                // null entry value still writes "key":null because orNull defaults to true.
                var fields = ""
                for ((k, v) in value) {
                    fields += toJsonField(k.toString(), v, if (fields.isEmpty()) "{" else ",")
                }
                if (fields.isEmpty()) "{}" else fields + "}"
            }
            is PersistableBundle -> {
                // A PersistableBundle is walked by its keys in the same way, and a nested bundle
                // value recurses into a nested object.
                var fields = ""
                for (k in value.keySet()) {
                    fields += toJsonField(k, value[k], if (fields.isEmpty()) "{" else ",")
                }
                if (fields.isEmpty()) "{}" else fields + "}"
            }
            // Other
            is CharSequence -> {
                // Text is escaped and quoted only when quote is true; otherwise it is inserted
                // unchanged, so an already formed JSON fragment passes straight through.
                if (quote) quoteJson(value) else value
            }
            else -> if (quote) {
                // Unmatched values use toString, and when quote is set that text is wrapped in
                // quotes as it is.
                StringBuilder()
                    .append('"').append(value).append('"').toString()
            } else {
                value
            }
        }
        return if (key == null) "$head$json" else "$head\"$key\":$json"
    }

    /**
     * Appends the fragment built by toJsonField to buffer and returns buffer, so several fields
     * can be chained onto one builder.
     */
    fun appendJsonField(
        buffer: StringBuilder,
        key: String?,
        any: Any?,
        head: String = ",",
        quote: Boolean = any is CharSequence,
        orNull: Boolean = true
    ): StringBuilder {
        buffer.append(toJsonField(key, any, head, quote, orNull))
        return buffer
    }

    /**
     * [appendJsonField] under the name BaseDescriptor calls it by.
     */
    fun toJsonField(buffer: StringBuilder, key: String?, any: Any?, head: String = ",", quote: Boolean = any is CharSequence, orNull: Boolean = true): StringBuilder =
        appendJsonField(buffer, key, any, head, quote, orNull)

    /**
     * [parseOutput] under the name BaseDescriptor calls it by.
     */
    fun <T> parse(type: OutputType<T>, output: Output?, indent: Int?, format: String?): T = parseOutput(type, output, indent, format)

    /**
     * Only the first element gets an empty head, so the list 1, 2 comes out as [1,2]. Null
     * elements become null because orNull defaults to true, and an empty iterable gives [].
     */
    fun toJsonArray(list: Iterable<*>): CharSequence {
        val buffer = StringBuilder("[")
        for ((index, item) in list.withIndex()) {
            buffer.append(toJsonField(null, item, if (index == 0) "" else ","))
        }
        return buffer.append(']')
    }

    /**
     * Copies each run of characters that needs no escape with one append, and adds an escape only
     * where the table or the separator rule gives one; sel marks where the pending run starts. For
     * a"b, the a is copied, \" replaces the quote, and the trailing b is copied after the loop.
     */
    fun quoteJson(sequence: CharSequence): String {
        val output = StringBuilder()
        output.append('"')
        var sel = 0
        val len = sequence.length

        for (i in 0 until len) {
            val char = sequence[i]

            val nep = (if (char.code < 128) {
                escapes[char.code]
            } else when (char) {
                '\u2028' -> "\\u2028"
                '\u2029' -> "\\u2029"
                else -> null
            }) ?: continue

            if (sel < i) output.append(sequence, sel, i)
            output.append(nep)

            // Moving sel past the escaped character keeps that character out of the next copied
            // run.
            sel = i + 1
        }

        // Copies the trailing run, so an empty input gives just two quote marks.
        if (sel < len) output.append(sequence, sel, len)
        output.append('"')

        return output.toString()
    }

    // JSON escape sequences for ASCII characters, null where none is needed
    val escapes = arrayOfNulls<String>(128).apply {
        for (i in 0..0x1f) this[i] = "\\u%04x".format(i)

        this['"'.code] = "\\\""
        this['\\'.code] = "\\\\"
        this['\t'.code] = "\\t"
        this['\b'.code] = "\\b"
        this['\n'.code] = "\\n"
        this['\r'.code] = "\\r"
    }
}

// The callers' names for the codec: the extension forms of putValue, toJsonField (appendJsonField,
// jsonField) and parseOutput (OutputType.parse). skipNull = false and includeNull = true write a
// null value, like orNull = true.

fun BundleBuilder.putValue(key: String, value: Any?): BundleBuilder = ValueCodec.putValue(this, key, value)

/**
 * The default skipNull of true is passed on as orNull false, so a null value appends nothing here,
 * whereas field and jsonField write null by default.
 */
fun StringBuilder.toJsonField(key: String?, any: Any?, head: String = ",", quote: Boolean = any is CharSequence, skipNull: Boolean = true): StringBuilder =
    ValueCodec.appendJsonField(this, key, any, head, quote, !skipNull)

/**
 * Resolves to the StringBuilder.toJsonField extension above, so it has the same null handling.
 */
fun StringBuilder.appendJsonField(key: String?, any: Any?, head: String = ",", quote: Boolean = any is CharSequence, skipNull: Boolean = true): StringBuilder =
    toJsonField(key, any, head, quote, skipNull)

/**
 * quote and orNull keep their defaults, so strings are escaped and quoted and a null value is
 * written as null.
 */
fun StringBuilder.field(key: String?, any: Any?, head: String = ","): StringBuilder = ValueCodec.appendJsonField(this, key, any, head)

fun StringBuilder.jsonField(key: String?, any: Any?, head: String = ",", quote: Boolean = any is CharSequence, includeNull: Boolean = true): StringBuilder =
    ValueCodec.appendJsonField(this, key, any, head, quote, includeNull)

fun <T> parseOutput(type: OutputType<T>, output: Output?, indent: Int?, format: String?): T = ValueCodec.parseOutput(type, output, indent, format)

fun <T> OutputType<T>.parse(output: Output?, indent: Int?, format: String?): T = ValueCodec.parseOutput(this, output, indent, format)

/**
 * Follows the same rules as putValue, including writing nothing for a null value.
 */
fun BundleBuilder.putOption(key: String, value: Any?): BundleBuilder = ValueCodec.putValue(this, key, value)

/**
 * Appends head"key":value, then a comma unless [comma] is false, as for a field that is not the last.
 */
fun StringBuilder.appendOption(key: String, value: Any?, head: String = "", comma: Boolean = true): StringBuilder =
    ValueCodec.appendJsonField(this, key, value, head).apply { if (comma) append(',') }
