package io.renbeza.client

/**
 * The record of a processed request.
 */
interface Processed : Output {

    val requestId: String

    val requestCode: Long?

    /**
     * When the request was completed, in milliseconds since the epoch.
     */
    val completed: Long

    /**
     * How long the request took, in milliseconds, if known.
     */
    val duration: Long?

    val state: RequestState

    val action: Class<out Action<*>>

    /**
     * Whether the processed transaction can still be cancelled.
     */
    val cancellable: Boolean
}
