package app.log.file

import app.log.Log
import app.log.LogOptions
import app.log.LogRecord
import app.log.LogSettings
import app.log.core.LogHelper
import app.log.core.Leveler
import app.log.createLevelSource
import java.util.Date

/**
 * Delegate which publishes events to logCat.
 */
open class LogCatLogger internal constructor(override val options: LogOptions) : Log {

    override fun write(
        settings: LogSettings,
        record: LogRecord,
        message: String,
        throwable: Throwable?,
        vararg args: Any?
    ) {
        // Priority goes straight to android.util.Log.println, so it must be one of its priority
        // constants.
        val level = record.priority

        val tag = tag(settings, record, message, throwable, *args)

        var prefix = ""

        val timestamp = record.syncTime

        // A structured line looks like "payload thread ~time\ message". Payload and time appear
        // only when present.
        if (options.isStructured) {
            // Build context prefix:
            if (record.payload != null) {
                // also show JSON payload if configured:
                prefix += record.payload.toString() + " "
            }
            prefix += record.threadName

            if (timestamp != null) {
                // The shared format is locked while formatting, because records arrive from many
                // threads.
                prefix += " ~" + synchronized(LogHelper.timestampFormat) {
                    LogHelper.timestampFormat.format(
                        Date(timestamp)
                    )
                }
            }

            // In source "\\ " is a backslash followed by a space, which separates the prefix from
            // the message.
            prefix += "\\ "
        } else if (timestamp != null) {
            // Lightweight version with synced timestamp only:
            prefix = "~" + synchronized(LogHelper.timestampFormat) {
                LogHelper.timestampFormat.format(
                    Date(timestamp)
                )
            } + "\\ "
        }

        android.util.Log.println(
            level,
            tag,
            prefix + message
        )
    }

    // Builds the logCat tag of an entry:
    open fun tag(
        settings: LogSettings,
        record: LogRecord,
        message: String,
        throwable: Throwable?,
        vararg args: Any?
    ): String {
        // When not detailed, the record's root tag is used as the tag.
        return if (options.isDetailed) {
            // uses extended tag formatting:
            record.tag
        } else {
            // uses simple root tag:
            record.root
        }
    }

    override fun <T : Log> get(clazz: Class<T>): T? {
        return if (clazz.isInstance(this)) {
            clazz.cast(this)
        } else null
    }

    override fun toString(): String {
        return description
    }

    private val description by lazy {
        "LogCatDelegate[" +
                (createLevelSource(options) as Leveler).levelName + "]"
    }

}
