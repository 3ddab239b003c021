package app.bundle.message

/**
 * Key made of [major] and [minor], printed as "minor-major".
 */
data class Resolution(@JvmField val major: Int, @JvmField val minor: Int) {
    /**
     * Body property, so left out of data-class equals and hashCode; built once, unsynchronized.
     */
    private val label by lazy(LazyThreadSafetyMode.NONE) { "$minor-$major" }
    override fun toString(): String = label
}
