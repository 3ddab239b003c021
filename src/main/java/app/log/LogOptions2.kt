package app.log

interface LogOptions2 {

    val level: Int

    fun formatLevel(priority: Int, short: Boolean = false): String?

    val maxLevel: Int

    val debugEnabled: Int

    object LogOptionsDefaults {

        // Default-argument bridge: bit 2 of the mask selects compact = false
        @JvmStatic
        fun formatLevelWithDefaults(logOptions: LogOptions2, level: Int, compact: Boolean, defaultsMask: Int, ignored: Any?): String? {
            // With mask 2, as LoggerFactory passes, compact is false whatever the argument says.
            return logOptions.formatLevel(level, if ((defaultsMask and 2) != 0) false else compact)
        }
    }
}
