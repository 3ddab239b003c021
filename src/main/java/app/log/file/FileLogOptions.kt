package app.log.file

import app.log.LogClock
import app.log.LogOptions
import app.log.LogLevels
import app.log.LogTag
import java.io.File

/**
 * Options of the delegate which publishes events to a file.
 */
open class FileLogOptions(
    val directory: File? = null,
    val filePrefix: String? = null,
    val maxFiles: Int = 30,
    val flushEvery: Int = 10,
    val append: Boolean = true,
    val maxAgeMillis: Int = 7 * 24 * 60 * 60 * 1000,
    val rawMessages: Boolean = false,
    val delegate: LogOptions = LogCatConfig()
) : LogOptions {
    /**
     * These are fixed: a file log never splits lines and has no line length. Subclasses
     * cannot change them.
     */
    final override val isMultiline: Boolean
    get() = false

    /**
     * The remaining shared settings read through to delegate, so levels and detail flags follow
     * the wrapped options.
     */
    override val isStructured: Boolean
        get() = delegate.isStructured

    override val isDetailed: Boolean
        get() = delegate.isDetailed

    override val tagSeparator: String
        get() = delegate.tagSeparator

    final override val lineLength: Int?
        get() = null

    override val clock: LogClock
        get() = delegate.clock

    override val levelFilter: LogLevels
        get() = delegate.levelFilter

    override val formatter: LogTag?
        get() = delegate.formatter

    override val printLevel: Int
        get() = delegate.printLevel

    override val logLevel: Int
        get() = delegate.logLevel
}
