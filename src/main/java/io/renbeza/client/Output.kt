package io.renbeza.client

/**
 * A value that renders itself in an [OutputType], such as JSON for logs.
 */
interface Output {

    /**
     * This value in the [type]; [indent] and [format] are hints that a type may use.
     */
    fun <T> toOutput(type: OutputType<T>, indent: Int? = null, format: String? = null): T?

    /**
     * Whether this value can no longer change, so its outputs can be kept.
     */
    fun immutable(): Boolean
}
