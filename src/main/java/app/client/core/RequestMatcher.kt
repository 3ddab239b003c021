package app.client.core

import io.renbeza.client.RequestState

internal class RequestMatcher(val request: ActionRequest) : (RequestHandle<*>, Int) -> Boolean {

    /**
     * The index argument is ignored.
     */
    override fun invoke(requestHandle: RequestHandle<*>, index: Int): Boolean {

        // Matches a handle with the same request id whose state is at most completed.

        return requestHandle.requestId == request.id &&
                requestHandle.state <= RequestState.COMPLETED

    }

}
