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
     * The upper bound as the scope level, 0 when unset. Every entry is also checked against the
     * lower bound, [min].
     */
    val level: Int
        get() = max ?: 0
}
