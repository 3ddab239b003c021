package io.renbeza.client

import app.client.core.ChunkedOutputList
import app.client.core.ClientRequest

object ChunkedUtil {

    /**
     * The chunk a list result ends with, null if it did not come in chunks.
     */
    @JvmStatic
    fun chunk(list: List<*>?): ChunkedList.Chunk? = (list as? ChunkedList<*>)?.chunk
}

/**
 * The chunk this list result ends with, null if it did not come in chunks.
 */
fun List<*>?.chunk(): ChunkedList.Chunk? = ChunkedUtil.chunk(this)

/**
 * These items as the chunked result of the [request], starting at [chunk] and ending with
 * [chunks], the request's own chunk if null; capped if [forceCapped].
 */
fun <T> Collection<T>?.asChunked(request: Request, chunk: ChunkedList.Chunk?, chunks: ChunkedList.Chunk?, forceCapped: Boolean): ChunkedList<T> =
    ChunkedOutputList.FACTORY.create(request, this, chunk, chunks, forceCapped)

/**
 * Hands the items of [list], one chunk of the result of the [request], to [block] with their index
 * in the whole result and the end of the whole result (the index after the chunk if unknown), until
 * [block] returns false. A list without chunk takes the request's own.
 *
 * @return whether the result is complete: this was its last chunk, or [block] stopped
 */
fun <T> processChunks(request: Request, list: List<T>, block: (item: T, index: Int, end: Int) -> Boolean): Boolean {
    val chunk = list.chunk() ?: (request as? ClientRequest)?.destination?.scope as? ChunkedList.Chunk
    val start = chunk?.start ?: 0
    val end = chunk?.end ?: (start + list.size)
    list.forEachIndexed { i, item ->
        if (!block(item, start + i, end)) return true
    }
    return chunk == null || chunk.last
}
