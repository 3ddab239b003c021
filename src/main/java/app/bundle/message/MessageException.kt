package app.bundle.message

import app.util.Named
import app.util.Describer
import app.util.Throwables

/**
 * Exception raised for a [RequestMessage].
 * @param request Request that generated exception.
 * @param note Exception details; a fixed text is used when null.
 * @param thrown Original throwable (optional).
 * @param recoverable Defaults to whether the request has a messenger.
 */
open class MessageException @JvmOverloads constructor(
    request: RequestMessage,
    note: String? = null,
    thrown: Throwable? = null,
    @JvmField val recoverable: Boolean = request.messenger != null,
): RuntimeException(
    "${note ?: "__5C93EDD27CF16489FD9AC76E689E261A37902CA1E33B523FCC041A6F8AEF5DE3__"} - ${request.id}:${request.sequence}:${request.route}"), Named {
    /**
     * The request itself is not kept; only these values taken from it are stored on the exception.
     */
    override val name: String = request.name
    val key: Resolution = request.id
    val source: SignedSequence = request.sequence
    val version: Version = request.route
    val destination: Destination? = request.requestId
    init {
        Throwables.withCause(this, thrown)
    }

    /**
     * Prints the message first, then destination, key, source and version.
     */
    override fun toString(): String =
        Describer.describe(this, arrayOf(message, destination, key, source, version))
}
