package io.renbeza.client

/**
 * An action whose list result comes in chunks. The chunks are gathered as long as [wantsChunk]
 * allows the next one, then the whole list goes to [onList] with the request.
 */
abstract class ChunkedListAction<T> : Action<List<T>> {

    private var items: ArrayList<T>? = null

    private var chunks = 0

    /**
     * Gets the gathered result of the [request].
     */
    abstract fun onList(request: Request, list: ChunkedList<T>?)

    /**
     * Whether the chunk with the [index], counted from 0, is wanted after the [chunk] last
     * received.
     */
    abstract fun wantsChunk(index: Int, chunk: ChunkedList.Chunk?): Boolean

    override fun onSuccess(request: Request, result: List<T>) {
        val list = items ?: ArrayList<T>(result.size).also { items = it }
        list.addAll(result)
        chunks++

        // A result without chunk comes whole. A list cut short by wantsChunk is delivered capped.
        val chunk = result.chunk()
        val last = chunk == null || chunk.last
        if (last || !wantsChunk(chunks, chunk)) {
            items = null
            chunks = 0
            onList(request, list.asChunked(request, null, chunk, !last))
        }
    }
}
