package app.log

interface LogLevels {

    val unsetLevel: Int

    fun formatLevel(priority: Int, padded: Boolean = false): String?

    val maxLevel: Int

    val minLevel: Int

    object LogLevelsDefaults {

        // Default-argument bridge: bit 2 of the mask selects padded = false
        @JvmStatic
        fun formatLevelWithDefaults(levels: LogLevels, level: Int, padded: Boolean, defaultsMask: Int, ignored: Any?): String? {
            // With mask 2, as LoggerFactory passes, padded is false whatever the argument says.
            return levels.formatLevel(level, if ((defaultsMask and 2) != 0) false else padded)
        }
    }
}
