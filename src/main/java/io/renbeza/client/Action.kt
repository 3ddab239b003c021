package io.renbeza.client

import java.util.function.BiConsumer

/**
 * An action whose requests end in [onSuccess] with a result of type [R], or in [onFailure].
 */
interface Action<R> : FailureHandler {

    /**
     * Callback for a [Request]. Implements [BiConsumer], forwarding [accept] to [invoke].
     */
    fun interface Callback<T> : BiConsumer<Request, T> {

        /**
         * Returns a Boolean that callers through accept never see.
         */
        operator fun invoke(request: Request, value: T): Boolean

        @JvmDefault
        override fun accept(request: Request, value: T) {
            // The Boolean result of invoke is discarded here.
            this(request, value)
        }

        @JvmDefault
        fun expires(): Long = 0

        @JvmDefault
        fun abort(request: Request, detailedCode: Int, reason: String? = null) = request.abort(detailedCode, reason)
    }

    interface Caller

    fun onSuccess(request: Request, result: R)
}
