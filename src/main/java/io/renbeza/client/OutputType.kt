package io.renbeza.client

/**
 * A form an [Output] is rendered in, see [OutputTypes].
 */
interface OutputType<T> {

    /**
     * The [output] in this type.
     */
    fun outputFrom(output: Output?, indent: Int?, format: String?): T?
}
