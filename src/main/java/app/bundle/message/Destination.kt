package app.bundle.message

import app.util.Named

/**
 * Named by [key] and printed as [alias], each followed by the [scope]'s name when a scope is set.
 * Equal to another destination with the same [resolution] and name.
 */
class Destination(
    val resolution: Resolution?,
    val key: String,
    val alias: String,
    val rank: Int?,
    val scope: ChunkDetails?,
    val timestamp: Long?
): Named, Comparable<Destination> {
    /**
     * A scope named "s" turns key "k" into "k:s"; alias is qualified the same way.
     */
    private val qualifiedKey by lazy(LazyThreadSafetyMode.NONE) { if(scope != null) "$key:${scope.name}" else key }
    private val qualifiedAlias by lazy(LazyThreadSafetyMode.NONE) { if(scope != null) "$alias:${scope.name}" else alias }
    override val name: String get() = qualifiedKey
    override fun compareTo(other: Destination): Int =
        name.compareTo(other.name)

    override fun equals(other: Any?): Boolean = when {
        other !is Destination -> false
        // Only resolution and the qualified name count; alias, rank and timestamp are ignored.
        other !== this -> (resolution == other.resolution
                && name == other.name)
        else -> true
    }

    override fun hashCode(): Int =
        name.hashCode()

    override fun toString(): String =
        qualifiedAlias

    /**
     * Returns this instance when the scope is unchanged; otherwise the copy drops rank to null.
     */
    fun withScope(scope: ChunkDetails?) =
        if (scope == this.scope) this else Destination(resolution, key, alias, null, scope, timestamp)

}
