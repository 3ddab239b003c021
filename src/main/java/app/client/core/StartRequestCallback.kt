package app.client.core

import io.renbeza.client.ChunkedList
import io.renbeza.client.RequestState

/**
 * Takes the result of a processed request, or the failure it ended in, and completes the request.
 */
internal class StartRequestCallback(
    val request: ActionRequest,
    val action: RequestManager<*>.StartRequestAction
) : (Any?, Any?) -> Unit {

    override fun invoke(result: Any?, error: Any?) {
        val manager = request.manager as RequestManager<*>
        val chunk = (result as? ChunkedList<*>)?.chunk
        if (error != null || result is RequestFailure) {
            manager.complete(request, failure = manager.handleResult(error ?: result, request, null), immediate = true)
        } else if (chunk != null && !chunk.last) {
            manager.nextChunk(request, result as ChunkedList<*>)
        } else {
            manager.complete(request, result, null, RequestState.SUCCEEDED)
        }
    }
}
