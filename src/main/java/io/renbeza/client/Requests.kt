package io.renbeza.client

/**
 * The requests of a client: those still requested and those processed, newest first. Iterating
 * goes over the processed ones.
 */
interface Requests : Iterable<Processed> {

    /**
     * Whether any requested request is processing.
     */
    val processing: Boolean

    fun processed(): List<Processed>

    /**
     * The processed request with the given id, null unless it is in a final state.
     */
    fun processed(name: String): Processed?

    fun requested(): List<Request>

    fun requested(name: String): Request?
}
