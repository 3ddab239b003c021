/*
 * Wraps a list of items as both a ChunkedList and an Output, and forwards List operations to
 * items. The wrapper also holds the destination whose scope describes the chunk.
 * ChunkedListFactory.create builds that scope from the request and the chunk arguments, and
 * toOutput renders the list as JSON, text or a bundle.
 */
package app.client.core

import app.bundle.message.ChunkDetails
import app.bundle.message.Destination
import app.component.resolve.BundleBuilder
import io.renbeza.client.ChunkedList
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Request
import kotlin.LazyThreadSafetyMode

internal class ChunkedOutputList<T>(
        val response: Destination,
        override val requestCode: Long?,
        val items: List<T>,
) : List<T> by items, ChunkedList<T>, Output {

    override val requestId: String = response.name
    /**
     * Built on first access from the destination scope, which must be non-null; PUBLICATION lets
     * racing threads each compute it, but only the first value is kept.
     */
    override val chunk: ChunkedList.Chunk by lazy(LazyThreadSafetyMode.PUBLICATION) { ChunkRef(response.scope!!) }

    /**
     * Only items are compared, so this equals any List with the same elements whatever its
     * response, requestCode or chunk, matching hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is List<*>) {
            false
        } else if (this === other) {
            true
        } else items == other
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun <R : Any?> toOutput(type: OutputType<R>, indent: Int?, format: String?): R {
        return when (type) {
            OutputTypes.JSON -> StringBuilder()
                    .field("list", items, "{")
                    .field("requestId", requestId)
                    .field("requestCode", requestCode)
                    .field("chunk", chunk)
                    .append('}')
                    .toString() as R
            OutputTypes.STRING -> ChunkedListFactory.toText(this) as R
            OutputTypes.SHORT_STRING -> items.toString() as R
            OutputTypes.BUNDLE -> BundleBuilder()
                    .putValue("list", items)
                    .putValue("requestId", requestId)
                    .putValue("requestCode", requestCode)
                    .putValue("chunk", chunk)
                    .bundle as R
            else -> ValueCodec.parseOutput(type, this, indent, format)
        }
    }

    /**
     * An empty list counts as immutable. A single element counts as mutable only if it is an
     * Output that reports mutable. With two or more elements the result is true if the first is
     * not an Output, and otherwise true only if no Output element reports mutable.
     */
    override fun immutable(): Boolean {
        return when (items.size) {
            0 -> true
            1 -> (items[0] as? Output)?.immutable() ?: true
            else -> items[0] !is Output || items.none { it is Output && !it.immutable() }
        }
    }

    override fun toString(): String {
        return ChunkedListFactory.toText(this)
    }

    /**
     * Copies the given ChunkDetails and orders chunks by their chunk field alone.
     */
    class ChunkRef(details: ChunkDetails) : ChunkDetails(details), ChunkedList.Chunk {
        override fun compareTo(other: ChunkedList.Chunk): Int {
            return chunk.compareTo(other.chunk)
        }
    }

    object ChunkedListFactory {

        fun toText(list: ChunkedOutputList<*>): String {
            return "${list.response.scope}=${list.items}"
        }

        fun <T> create(request: Request,
                       collection: Collection<T>?,
                       chunk: ChunkedList.Chunk?,
                       chunks: ChunkedList.Chunk?,
                       forceCapped: Boolean): ChunkedOutputList<T> {
            // Smart-casts the request to ClientRequest, so any other Request type throws
            // ClassCastException here.
            request as ClientRequest
            // Without a chunks argument, the destination's current scope is used if it is a Chunk.
            val chunks = chunks ?: request.destination.scope as? ChunkedList.Chunk
            val start: Int = chunk?.start ?: 0
            val chunksSize: Int = chunks?.chunk ?: 0
            // Without chunks, end is start plus the collection size, e.g. start 20 with 5 items
            // gives 25; with chunks, its end is used as it is.
            val end: Int? = if (chunks != null) chunks.end else start + (collection?.size ?: 0)
            val capped: Boolean = (chunks?.capped == true) || forceCapped
            // Having no chunks information means the result is marked as the last chunk.
            val last: Boolean = chunks == null || chunks.last
            val newScope: ChunkDetails = ChunkDetails(chunksSize, start, end, capped, last)
            val destination = request.destination.withScope(newScope)
            // The request's own requestCode is kept. A List is used without copying, other
            // collections are copied, and null becomes empty.
            return ChunkedOutputList(destination, request.requestCode, collection as? List<T> ?: collection?.toList() ?: listOf())
        }
    }

    companion object {
        val FACTORY = ChunkedListFactory
    }
}
