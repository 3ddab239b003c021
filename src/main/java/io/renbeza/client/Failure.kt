package io.renbeza.client

/**
 * Why a request, or the client outside of a request, failed.
 */
interface Failure : Output {

    val requestId: String?

    val requestCode: Long?

    val code: Int

    val detailedCode: Int?

    /**
     * Where the failure arose: in this app or in the Renbeza app.
     */
    val origin: Tier

    val version: String?

    /**
     * The [version], joined with that of the root cause when they differ.
     */
    val fullVersion: String?

    val message: String?

    /**
     * A value attached to the failure, such as the output it was raised for.
     */
    val value: Any?

    val error: Throwable?

    fun asFailureException(): FailureException

    fun asFailureException(request: Request?): FailureException

    fun raiseFailureException(request: Request? = null): Nothing

    /**
     * The attached [value] if it is a [type], else null.
     */
    fun <R> get(type: Class<R>): R?
}
