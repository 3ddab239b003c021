package io.renbeza.client

/**
 * An [ActionDelegate] for actions whose result is a list that comes in chunks. Each result reaches
 * [onSuccess] with the chunk it ends with.
 */
open class ListActionDelegate(
        type: Class<out Action<*>>,
        firstArg: Any?,
        secondArg: Any?
) : ActionDelegate(type, firstArg, secondArg) {

    constructor(type: Class<out Action<*>>, arg: Any?) : this(type, arg, null)

    /**
     * Takes the items and their chunk, as a [Pair], and passes them on to the [onSuccess] with the
     * chunk.
     */
    override fun onSuccess(request: Request, result: Any?) {
        val (items, chunk) = result as Pair<*, *>
        onSuccess(request, items, chunk as ChunkedList.Chunk?)
    }

    open fun onSuccess(request: Request, result: Any?, chunk: ChunkedList.Chunk?) {
        throw UnsupportedOperationException("$this: app must handle success: $request")
    }
}
