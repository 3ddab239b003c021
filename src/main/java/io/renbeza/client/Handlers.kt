package io.renbeza.client

/**
 * A [FailureHandler] running [block]; the request is null for failures outside of a request.
 */
fun failureHandlerOf(block: (manager: Manager<*>, request: Request?, failure: Failure) -> Unit): FailureHandler =
    object : FailureHandler {
        override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
            block(manager, request, failure)
        }
    }

/**
 * A [RequestHandler] running [block] with the options of each request before it is processed, for
 * example to prime them; its other methods keep their defaults.
 */
fun requestHandlerOf(block: (request: Request, options: RequestOptions) -> Unit): RequestHandler =
    object : RequestHandler {
        override fun onRequestOptions(request: Request, options: RequestOptions) {
            block(request, options)
        }
    }

/**
 * A [ConnectionHandler] running [block].
 */
fun connectionHandlerOf(block: (client: Client, capabilities: Capabilities?, failure: Failure?) -> Unit): ConnectionHandler =
    object : ConnectionHandler {
        override fun onConnected(client: Client, capabilities: Capabilities?, failure: Failure?) {
            block(client, capabilities, failure)
        }
    }
