package app.bundle.message

import app.log.LevelBounds

/**
 * Contains request configuration options.
 * [cached] defaults to whether [name] is set, [readOnly] to the opposite of [cached],
 * and [priority] to [Int.MIN_VALUE] for cached requests, else null.
 */
class RequestConfig(
    val name: String? = null,
    val cached: Boolean = name != null,
    val shared: Boolean = false,
    val readOnly: Boolean = !cached,
    val priority: Int? = if (cached) Int.MIN_VALUE else null,
): LevelBounds {
    /**
     * Cached configs get a lower bound of Int.MIN_VALUE by default; the upper bound is always
     * null.
     */
    override val min: Int? get() = priority
    override val max: Int? get() = null
}
