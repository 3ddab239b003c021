package app.client.request

import app.client.core.ActionRequest

/**
 * A processed request waiting for its result: the [attempt] it is sent in and the [callback]
 * that takes the result or the failure.
 */
internal class RequestOwner<R>(
    val context: RequestContext,
    val actionRequest: ActionRequest,
    val attempt: Int,
    val callback: (R?, Any?) -> Unit
)
