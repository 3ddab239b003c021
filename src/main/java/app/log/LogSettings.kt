package app.log

import android.app.Application

/**
 * Per-log settings: level bounds, disposal state and a formatter for each payload class.
 */
interface LogSettings : LevelBounds {

    override val min: Int?

    override val max: Int?

    val disposed: Boolean
    val application: Application?
    val formatters: Map<Class<*>, OutputFormatter>

    fun withFormatters(formatters: Map<Class<*>, OutputFormatter>): LogSettings

    val messageFormatter: ((LogSettings, String) -> String?)?

    /**
     * The bounds under the names the formatter reads: every entry is checked against the lower
     * bound, and the upper bound is the scope level (0 when unset).
     */
    val name: Int?
        get() = min

    val level: Int
        get() = max ?: 0
}
