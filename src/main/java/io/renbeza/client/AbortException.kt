package io.renbeza.client

import java.util.concurrent.CancellationException

/**
 * Cancels a suspended call with the [detailedCode] and [reason] its request is aborted with.
 */
class AbortException(val detailedCode: Int, val reason: String?) : CancellationException(reason)
