package app.log

import java.lang.System.currentTimeMillis

/**
 * These are settings shared by every log. The default clock pairs a null synchronized time with
 * the local time in milliseconds.
 */
public interface LogOptions {

    public val isAsync: Boolean

    public val rootTag: String

    public val levelFilter: LogLevels

    public val timeOffset: Int?

    public val formatter: LogTag

    public val isStructured: Boolean

    public val isDetailed: Boolean

    public val batchSize: Int

    public val queueSize: Int

    // By default only the local system time is known:
    public val clock: LogClock
        get() = { null to currentTimeMillis() }

}
