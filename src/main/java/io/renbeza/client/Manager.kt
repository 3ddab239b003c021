package io.renbeza.client

import java.util.function.Consumer

/**
 * Sends actions of type [A] to the Renbeza app.
 */
interface Manager<A : Action<*>> : Requests {

    val client: Client

    val log: Logger

    /**
     * Obtains a request for the [action] and hands it to [onRequest], which calls
     * [Request.process] to send it. The [requestCode] is passed back with the request and its end.
     *
     * @return false if no request could be made
     */
    fun requestFor(action: A, requestCode: Long? = null, onRequest: (Request) -> Unit): Boolean

    fun requestFor(action: A, requestCode: Long?, onRequest: Consumer<Request>): Boolean
}
