package app.log

/**
 * A log sink: writes formatted records, exposes its options and combines with other logs. The
 * Kotlin sinks name it [Log].
 */
interface Log2 {

    val options: LogOptions

    operator fun <T : Log2> get(logClass: Class<T>): T?

    operator fun plus(log: Log2): Log2 = LogCombiner.combine(this, log)

    fun write(conf: LogSettings, entry: LogRecord, logTag: String, ex: Throwable?, vararg logParams: Any?)

    object LogCombiner {

        @JvmStatic
        fun combine(target: Log2, incoming: Log2?): Log2 {
            // A null or identical incoming log returns target unchanged, so a log is never
            // combined with itself.
            return if (incoming !== target && incoming != null) CompositeLogger(target, incoming) else target
        }
    }


}

typealias Log = Log2
