package app.bundle.message

/**
 * Where a part sits in a longer listing: part number [chunk], [start] and [end] (null when
 * unknown), whether the listing was [capped], and whether this is the [last] part. Page info,
 * chunk details, quota usage and error counts are all carried by this one record.
 */
open class ChunkDetails(
    val chunk: Int,
    val start: Int,
    val end: Int?,
    val capped: Boolean,
    val last: Boolean,
) {
    constructor(details: ChunkDetails) : this(details.chunk, details.start, details.end, details.capped, details.last)

    /**
     * The suffix a [Destination] puts after its key, e.g. chunk 2 gives "2".
     */
    val name: String get() = chunk.toString()

    override fun toString(): String = "ChunkDetails(chunk=$chunk, start=$start, end=$end, capped=$capped, last=$last)"
}
