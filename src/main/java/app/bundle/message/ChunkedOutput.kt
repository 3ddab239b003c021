package app.bundle.message

/**
 * A list read from one part of a longer listing, with the [chunk] record that places it.
 */
class ChunkedOutput<T>(val items: List<T>, val chunk: ChunkDetails) : List<T> by items {

    override fun toString(): String = "$chunk=$items"
}
