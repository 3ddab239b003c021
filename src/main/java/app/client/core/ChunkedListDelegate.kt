package app.client.core

import io.renbeza.client.ActionDelegate
import io.renbeza.client.ListActionDelegate
import io.renbeza.client.Request

/**
 * A [ListActionDelegate] wrapper that passes a list result on together with its chunk.
 */
internal open class ChunkedListDelegate<R : Any>(delegate: ActionDelegate?) : DelegatingActionHandler<List<R>>(delegate as ListActionDelegate) {

    /**
     * result must be a List or the cast throws. A plain list is passed on with a null chunk.
     */
    override fun onSuccess(request: Request, result: List<R>) {
        // unwrap a chunked list and pass its chunk along
        val list = result as List<*>
        val chunked = list as? ChunkedOutputList<*>
        delegate.onSuccess(
            request, result = Pair(
                chunked?.items ?: list,
                chunked?.chunk
            )
        )
    }

}
