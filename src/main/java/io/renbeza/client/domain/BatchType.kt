package io.renbeza.client.domain

/**
 * The type of a batch, as Renbeza names it; [toString] gives that name, its wire form.
 */
class BatchType private constructor(private val type: String) {

    override fun equals(other: Any?): Boolean = other is BatchType && type == other.type

    override fun hashCode(): Int = type.hashCode()

    override fun toString(): String = type

    companion object Types {
        /**
         * A missing type (null) gives the type with an empty name.
         */
        fun of(type: String?): BatchType = BatchType(type ?: "")
    }
}
