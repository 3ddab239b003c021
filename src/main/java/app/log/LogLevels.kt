package app.log

interface LogLevels {

    val level: Int

    fun formatLevel(priority: Int, short: Boolean = false): String?

    val maxLevel: Int

    val minLevel: Int

    object LogLevelsDefaults {

        // Default-argument bridge: bit 2 of the mask selects compact = false
        @JvmStatic
        fun formatLevelWithDefaults(levels: LogLevels, level: Int, compact: Boolean, defaultsMask: Int, ignored: Any?): String? {
            // With mask 2, as LoggerFactory passes, compact is false whatever the argument says.
            return levels.formatLevel(level, if ((defaultsMask and 2) != 0) false else compact)
        }
    }
}
