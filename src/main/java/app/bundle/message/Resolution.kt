package app.bundle.message

/**
 * Key made of [hash] and [timestamp], printed as "timestamp-hash".
 */
data class Resolution(val hash: Int, val timestamp: Int) {
    /**
     * Body property, so left out of data-class equals and hashCode; built once, unsynchronized.
     */
    private val label by lazy(LazyThreadSafetyMode.NONE) { "$timestamp-$hash" }
    override fun toString(): String = label
}
