package app.log

/**
 * A log sink: writes formatted records, exposes its options and combines with other logs.
 */
interface Log {

    val options: LogOptions

    operator fun <T : Log> get(clazz: Class<T>): T?

    operator fun plus(log: Log): Log = LogCombiner.combine(this, log)

    fun write(settings: LogSettings, record: LogRecord, message: String, throwable: Throwable?, vararg args: Any?)

    object LogCombiner {

        @JvmStatic
        fun combine(target: Log, incoming: Log?): Log {
            // A null or identical incoming log returns target unchanged, so a log is never
            // combined with itself.
            return if (incoming !== target && incoming != null) CompositeLogger(target, incoming) else target
        }
    }


}
