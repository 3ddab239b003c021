package app.client.core

import io.renbeza.client.Request
import io.renbeza.client.asChunked
import io.renbeza.client.chunk
import io.renbeza.client.processChunks

/**
 * Collects items from successive chunks into one list and passes it on, as a chunked result, to
 * the base onSuccess once processChunks returns true; reset clears the list for the next use.
 */
internal open class ChunkedListContinuation<T>(private val limit: Int = 50) : ContinuationAction<List<T>>() {

  private var list: ArrayList<T>? = null

  final override fun reset() {
    super.reset()
    list = null
  }

  final override fun onSuccess(request: Request, chunk: List<T>) {
    if (list == null) {
      list = ArrayList(chunk.size)
    }

    var stop = false

    // The lambda returns false to stop processing once the list holds limit items, for example 50
    // by default, or when no active continuation waits.
    if (processChunks(request, chunk) { item, _, _ ->
        list?.add(item)

        // Stops at the limit, or when no active continuation is still waiting for the result.
        stop = (list?.size ?: 0) >= limit
          || continuation?.isActive != true

        !stop
      }
    ) {
      super.onSuccess(request, list.asChunked(request, null, chunk.chunk(), stop))
    }
  }
}
