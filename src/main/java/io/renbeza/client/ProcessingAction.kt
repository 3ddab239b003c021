package io.renbeza.client

/**
 * An action whose processing in the Renbeza app can be followed through
 * [RequestHandler.onProcessing].
 */
interface ProcessingAction {

    /**
     * Whether processing updates are asked for when the request options leave it open.
     */
    @JvmDefault
    val processingUpdates: Boolean
        get() = false
}
