package io.renbeza.client

import android.app.Activity
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

/**
 * Manages the client itself: its connection to the Renbeza app, the capabilities read from it, the
 * state of the app and all requests of the client.
 */
interface ClientManager : Requests {

    /**
     * Connects, unless connected, and calls [callback] with null once connected or with the
     * failure.
     */
    fun connect(callback: ((failure: Failure?) -> Unit)?)

    fun connect(callback: Consumer<Failure>)

    fun disconnect(reason: String?)

    /**
     * Disposes the client and returns the requests still ongoing.
     */
    fun dispose(): List<Request>

    val authenticated: Boolean

    /**
     * The capabilities of the connected Renbeza app, null when not connected.
     */
    val capabilities: Capabilities?

    val configured: Boolean

    val connected: Boolean

    /**
     * The descriptor of this app.
     */
    val descriptor: Descriptor

    val disposed: Boolean

    /**
     * The lowest Renbeza app version this client works with.
     */
    val minAppVersion: String

    val log: Logger?

    val mustRemainInBackground: Boolean

    val resumed: Boolean

    val resumedActivity: Activity?

    /**
     * The time since the last update from the Renbeza app, in [unit], or null if there was none.
     */
    fun sinceLastUpdate(unit: TimeUnit): Long?

    /**
     * The client for the [options]: this one if they change nothing that needs a new client, else
     * a new client, this one being disposed.
     */
    fun withOptions(options: ClientOptions): Client
}
