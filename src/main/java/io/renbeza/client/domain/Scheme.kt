package io.renbeza.client.domain

/**
 * A card scheme. Equality and hash use only id, like the other domain values keyed by an id.
 */
class Scheme(val id: Int, val name: String?) {

    override fun equals(other: Any?): Boolean = other is Scheme && id == other.id

    override fun hashCode(): Int = id

    override fun toString(): String = if (name.notAvailable()) "$id" else "$id:$name"

    companion object {
        /**
         * No scheme: a loyalty transaction sends it as no scheme at all, and a scheme bundle with
         * this id reads as null.
         */
        @JvmField
        val NO_SCHEME = Scheme(0, null)
    }
}
