package io.renbeza.client

/**
 * A list result that the Renbeza app sent in chunks, with the [chunk] it ends with.
 */
interface ChunkedList<T> : List<T> {

    val requestId: String

    val requestCode: Long?

    val chunk: Chunk

    /**
     * Where a chunk lies in the whole list.
     */
    interface Chunk : Comparable<Chunk> {

        /**
         * The index of the chunk, from 0.
         */
        val chunk: Int

        /**
         * The index of its first item in the whole list.
         */
        val start: Int

        /**
         * The index after its last item, if known.
         */
        val end: Int?

        /**
         * Whether the list was cut short.
         */
        val capped: Boolean

        val last: Boolean
    }
}
