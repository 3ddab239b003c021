/*
 * Writes a log entry's message to a Log through one of three printers. PrinterFactory picks
 * MultilinePrinter when the target's options give a line length or ask for multiline, and
 * SingleLinePrinter otherwise. CompositePrinter treats its target as a group of child logs. It
 * builds a level source and a printer for each child once, at construction, and forwards each
 * entry only to the children that enable its priority. Errors raised while writing are caught and
 * logged at priority 3 to DefaultLogger.defaultLevels instead of reaching the caller.
 */
package app.log.core

import app.log.Log
import app.log.LogLevelSource
import app.log.LogSettings
import app.log.createLevelSource

/**
 * Base for printers that hand a log entry to the target Log; subclasses decide how the message is
 * split before it is written.
 */
abstract class LinePrinter(
    val target: Log
) {
    abstract fun print(settings: LogSettings, entry: LogEntry, message: String, throwable: Throwable?, vararg args: Any?)

    class CompositePrinter(
        target: Log
    ) : LinePrinter(target) {

        private val printers: List<Pair<LogLevelSource, LinePrinter>>

        init {
            val ls = mutableListOf<Pair<LogLevelSource, LinePrinter>>()
            // The target must be iterable over its child logs; the cast throws otherwise.
            for (g in target as Iterable<Log>) {
                val levels = createLevelSource(g.options)
                val printer = FACTORY.create(g)
                ls += Pair(levels, printer)
            }
            printers = ls
        }

        override fun print(settings: LogSettings, entry: LogEntry, message: String, throwable: Throwable?, vararg args: Any?) {
            for ((levels, printer) in printers) {
                // A child only receives entries whose priority its level source enables.
                if (levels.isLevelEnabled(entry.priority)) {
                    // Each child gets its own copy of the argument array, so one child cannot
                    // change what the next one sees.
                    printer.print(settings, entry, message, throwable, *args.copyOf())
                }
            }
        }

        override fun toString(): String {
            return "CompositePrinter${printers}"
        }
    }

    class MultilinePrinter(
        target: Log,
        private val maxLength: Int
    ) : LinePrinter(target) {
        override fun print(settings: LogSettings, entry: LogEntry, message: String, throwable: Throwable?, vararg args: Any?) {
            var start = 0
            var error = throwable
            try {
                val length = message.length
                // With maxLength 3, "ab\ncdefg" is written as "ab", then "cde" and "fg". A
                // trailing new line adds no empty chunk, and an empty message writes nothing.
                while (start < length) {
                    val eol = message.indexOf('\n', start).let {
                        if (it == -1) length else it
                    }
                    do {
                        // compared without adding, so Int.MAX_VALUE cannot overflow
                        val end = if (maxLength >= eol - start) eol else start + maxLength
                        val emit = message.substring(start, end)
                        target.write(settings, entry, emit, error)
                        // Only the first chunk carries the throwable.
                        error = null
                        start = end
                    } while (end < eol)
                    start = eol + 1
                }
            } catch (ex: Exception) {
                // start shows how far the message had been written when the error occurred.
                DefaultLogger.defaultLevels.log(3, entry, "Multiline print error ($start)", ex, args)
            }
        }
        override fun toString(): String {
            return if (maxLength == Int.MAX_VALUE) {
                "Printer[$target; new-lines]"
            } else {
                "Printer[$target; max-length: $maxLength; new-lines]"
            }
        }
    }

    class SingleLinePrinter(
        target: Log
    ) : LinePrinter(target) {
        override fun print(settings: LogSettings, entry: LogEntry, message: String, throwable: Throwable?, vararg args: Any?) {
            try {
                target.write(settings, entry, message, throwable, *args)
            } catch (ex: RuntimeException) {
                DefaultLogger.defaultLevels.log(3, entry, "Single line print error", ex, args)
            }
        }
        override fun toString(): String {
            return "Printer[$target]"
        }
    }

    class PrinterFactory {
        fun create(target: Log): LinePrinter {
            val options = target.options
            // lineLength is taken as the chunk length; multiline without it still splits on new lines,
            // with no length limit.
            val length = options.lineLength
            return when {
                length != null || options.isMultiline -> MultilinePrinter(target, length ?: Int.MAX_VALUE)
                else -> SingleLinePrinter(target)
            }
        }
    }

    companion object {
        /**
         * Shared factory, also used by CompositePrinter to build a printer for each child.
         */
        val FACTORY = PrinterFactory()
    }
}
