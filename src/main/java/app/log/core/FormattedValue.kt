/*
 * Formats a value for %s in java.util.Formatter by implementing Formattable. When the value is a
 * Collection, formatTo asks the delimiters object for a start, an end and a delimiter. If it gets
 * them, it writes each element through formatValue between them; otherwise it formats the whole
 * value once. formatValue converts through LogHelper.convertSafely, then applies precision, case
 * and width itself.
 */
package app.log.core

import app.log.OutputFormatter
import java.util.Formattable
import java.util.FormattableFlags
import java.util.Formatter

class FormattedValue(
    private val spec: Leveler,
    private val width: Int,
    private val label: String?,
    private val delimiters: OutputFormatter,
    private val value: Any?,
) : Formattable {

    private fun formatValue(value: Any?, formatter: Formatter, flags: Int, width: Int, precision: Int) {
        // The '#' flag is passed to the converter as asTabbedIntent, and it also reverses the case
        // rule below.
        val asTabbedIntent = flags and FormattableFlags.ALTERNATE == FormattableFlags.ALTERNATE
        val string = LogHelper.convertSafely(delimiters, spec, value, this.width, label, asTabbedIntent) ?: "null"
        // A string as long as the precision or longer is cut to precision - 1 characters plus '*':
        // with precision 5, "abcdefg" and "abcde" both become "abcd*".
        val text = if (precision != -1 && string.length >= precision) {
            string.substring(0, precision - 1) + '*'
        } else {
            string
        }
        val caseStr = if (flags and FormattableFlags.UPPERCASE == FormattableFlags.UPPERCASE) {
            if (asTabbedIntent) {
                text.lowercase(formatter.locale())
            } else {
                text.uppercase(formatter.locale())
            }
        } else {
            text
        }
        val result = StringBuilder(caseStr)

        // Padding counts characters after truncation: width 6 with "abc" gives "   abc", or "abc
        // " with the '-' flag.
        if (result.length < width) {
            val paddingRight = flags and FormattableFlags.LEFT_JUSTIFY == FormattableFlags.LEFT_JUSTIFY
            val pad = width - result.length
            repeat(pad) {
                if (paddingRight) {
                    result.append(' ')
                } else {
                    result.insert(0, ' ')
                }
            }
        }

        formatter.format("%s", result.toString())
    }

    override fun formatTo(formatter: Formatter, flags: Int, width: Int, precision: Int) {
        val collection = value as? Collection<*>
        val delims = if (collection != null) {
            delimiters.delimiters(collection)
        } else {
            null
        }
        if (delims != null && collection != null) {
            val (start, end, delimiter) = delims
            formatter.format(start)
            collection.forEachIndexed { n, v ->
                if (n > 0) {
                    formatter.format(delimiter)
                }
                formatValue(v, formatter, flags, width, precision)
            }
            formatter.format(end)
        } else {
            formatValue(value, formatter, flags, width, precision)
        }
    }

    /**
     * Gives the raw value's text, without conversion, delimiters or flags.
     */
    override fun toString(): String {
        return value?.toString() ?: "null"
    }

}
