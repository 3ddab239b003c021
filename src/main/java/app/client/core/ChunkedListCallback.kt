/*
 * Adapts chunked-list results to one (list, failure) callback: a list is passed with a null
 * failure, a failure with a null list.
 */
package app.client.core

import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedListAction
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.IntegratorEnvironment

internal abstract class ChunkedListCallback<T>(private val maxChunks: Int,
                                               private val callback: (List<T>?, Failure?) -> Unit) : ChunkedListAction<T>() {

    final override fun onList(request: Request, list: ChunkedList<T>?) {
        // Under the Xamarin integrator the list is cast to ChunkedOutputList and its plain items
        // list is passed instead of the wrapper.
        callback.invoke(when (request.manager.client.clientOptions.integrator.environment) {
            is IntegratorEnvironment.XamarinEnvironment -> (list as ChunkedOutputList<T>).items
            else -> list
        }, null)
    }

    final override fun wantsChunk(index: Int, chunk: ChunkedList.Chunk?): Boolean {
        // Only indices below maxChunks are accepted; for example, maxChunks 3 accepts chunks 0, 1
        // and 2.
        return index < maxChunks
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        callback.invoke(null, failure)
    }
}
