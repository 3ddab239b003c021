/*
 * Combines two logs into one: each write goes to first and then to second, and each child gets it
 * only if the level source built from that child's own options enables the record's priority.
 * Iteration flattens nested CompositeLogger trees into their leaf logs in left-to-right order.
 * flush and close are forwarded only to children that implement Flushable or Closeable, and a
 * typed lookup asks first before second.
 */
package app.log

import java.io.Closeable
import java.io.Flushable

internal class CompositeLogger(
    val first: Log,
    val second: Log
) : Log,
    Iterable<Log>,
    Flushable,
    Closeable {

    private val flattener = Flattener()

    /**
     * The level sources are built once at construction, one per child, so each child filters
     * records independently of the other.
     */
    private val firstLevel = createLevelSource(first.options)
    private val secondLevel = createLevelSource(second.options)

    override val options: LogOptions =
        MergedLogOptions(
            firstLevel,
            first.options,
            second.options
        )

    override fun iterator(): Iterator<Log> {
        val writers = mutableListOf<Log>()
        flattener.collect(first, writers)
        flattener.collect(second, writers)
        return writers.iterator()
    }

    override fun write(
        settings: LogSettings,
        record: LogRecord,
        message: String,
        throwable: Throwable?,
        vararg args: Any?
    ) {
        if (firstLevel.isLevelEnabled(record.priority)) {
            first.write(
                settings,
                record,
                message,
                throwable,
                *args
            )
        }
        if (secondLevel.isLevelEnabled(record.priority)) {
            second.write(
                settings,
                record,
                message,
                throwable,
                *args
            )
        }
    }

    override fun close() {
        if (first is Closeable) {
            first.close()
        }
        if (second is Closeable) {
            second.close()
        }
    }

    override fun flush() {
        if (first is Flushable) {
            first.flush()
        }
        if (second is Flushable) {
            second.flush()
        }
    }

    /**
     * The first child's match wins; second is asked only when first returns null.
     */
    override fun <T : Log> get(clazz: Class<T>): T? {
        return first[clazz]
            ?: second[clazz]
    }

    override fun toString(): String {
        return "$first+$second"
    }

    private class Flattener {
        fun collect(
            writer: Log,
            collection: MutableCollection<Log>
        ) {
            // Recursion expands nested composites depth-first, so
            // CompositeLogger(CompositeLogger(a, b), c) yields a, b, c.
            if (writer is CompositeLogger) {
                collect(writer.first, collection)
                collect(writer.second, collection)
            } else {
                collection.add(writer)
            }
        }
    }

}
