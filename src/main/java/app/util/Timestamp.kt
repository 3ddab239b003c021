/*
 * Renders a time as UTC text through one shared SimpleDateFormat, which every use locks because
 * that class is not thread-safe. The label follows the formatted time unless it equals that text,
 * and a nonzero skew against reference is added in whole seconds. Equality and hash use the label
 * only.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class Timestamp(
    private val label: String,
    val time: Long,
    val reference: Long
) {
    override fun toString(): String {
        val unit = TimeUnit.SECONDS
        var out = synchronized(DATE_FORMAT) { DATE_FORMAT.format(Date(time)) }
            .let {
                if (it == label)  {
                    it
                } else {
                    it + " / " + label
                }
            }
        // Converted to whole seconds by truncation: time 5900 and reference 2000 give 3, while a
        // 999 ms difference gives 0 and adds no skew.
        val diff = unit.convert(time - reference, TimeUnit.MILLISECONDS)

        return if (diff != 0L) {
            out + " - " + "skew: $diff " + unit.name.lowercase(Locale.US) + ": ${synchronized(DATE_FORMAT) {DATE_FORMAT.format(Date(this.reference))}}"
        } else {
            out
        }
    }

    fun relativeTo(value: Long): Long {
        // Time since reference, never negative: value 1000 with reference 3000 gives 0.
        return (value - this.reference).coerceAtLeast(0)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other !is Timestamp -> false
            other === this -> true
            else -> this.label == other.label
        }
    }

    override fun hashCode(): Int {
        return label.hashCode()
    }

    class TimestampFactory {
        fun format(time: Long): String {
            return synchronized(DATE_FORMAT) {
                DATE_FORMAT.format(Date(time))
            }
        }
    }

    companion object {
        @Suppress("SpellCheckingInspection")
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val FACTORY = TimestampFactory()
    }
}
