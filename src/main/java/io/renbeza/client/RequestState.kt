package io.renbeza.client

/**
 * The states of a request, in the order it goes through them. [NOT_PROCESSED] (not sent),
 * [SUCCEEDED], [FAILED] and [ABORTED] are final; a [COMPLETED] request has its result but has not
 * delivered it yet.
 */
enum class RequestState(val final: Boolean, val processing: Boolean) {
    CREATED(false, false),
    PROCESSING(false, true),
    NOT_PROCESSED(true, false),
    COMPLETED(false, false),
    SUCCEEDED(true, false),
    FAILED(true, false),
    ABORTED(true, false)
}
