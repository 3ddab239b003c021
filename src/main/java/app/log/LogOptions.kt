package app.log

import java.lang.System.currentTimeMillis

/**
 * These are settings shared by every log. The default clock pairs a null synchronized time with
 * the local time in milliseconds.
 */
public interface LogOptions {

    public val isMultiline: Boolean

    public val tagSeparator: String

    public val levelFilter: LogLevels

    public val lineLength: Int?

    public val formatter: LogTag?

    public val isStructured: Boolean

    public val isDetailed: Boolean

    public val printLevel: Int

    public val logLevel: Int

    // By default only the local system time is known:
    public val clock: LogClock
        get() = { null to currentTimeMillis() }

}

/**
 * Pairs the synchronized time, null when unknown, with the local time in milliseconds.
 */
public typealias LogClock = () -> Pair<Long?, Long>

/**
 * Builds the level source of a log from its options' level filter and log level.
 */
public fun createLevelSource(options: LogOptions): LogLevelSource = LoggerKt.createLevelSource(options, null, 2, null)
