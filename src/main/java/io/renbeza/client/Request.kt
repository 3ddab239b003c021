package io.renbeza.client

import java.util.concurrent.TimeUnit

/**
 * A request for an [action], obtained from its [manager]. It is sent once [process] is called.
 */
interface Request {

    val id: String

    val requestCode: Long?

    val action: Action<*>

    val manager: Manager<*>

    /**
     * The options sent with the request; they can be changed until it is processed.
     */
    val options: RequestOptions

    /**
     * The capabilities of the Renbeza app the request is for.
     */
    val capabilities: Capabilities

    val state: RequestState

    /**
     * Whether the Renbeza app comes to the foreground for this request, so the app must stay in
     * the background until it ends.
     */
    val mustRemainInBackground: Boolean

    val log: Logger

    /**
     * Sends the request.
     *
     * @return false if it could not be sent
     */
    fun process(): Boolean

    /**
     * Aborts the request with the [detailedCode] and [reason].
     *
     * @return false if the request can no longer be aborted
     */
    fun abort(detailedCode: Int, reason: String? = null): Boolean
}

/**
 * The milliseconds since the client's last update from the Renbeza app, such as a processing
 * update, or null if there was none.
 */
fun Request.sinceLastUpdate(): Long? = manager.client.clientManager.sinceLastUpdate(TimeUnit.MILLISECONDS)
