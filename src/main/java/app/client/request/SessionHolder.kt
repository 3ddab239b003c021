package app.client.request

import app.client.core.ClientImpl
import app.client.core.MainThread
import io.renbeza.client.Failure

/**
 * Holds the one session with the Renbeza app, connecting it when a request needs it.
 */
internal object SessionHolder {

    /** Guards [session]. */
    val lock = Any()

    @Volatile
    var session: ConnectionSession? = null

    val instance: ConnectionSession? get() = session

    /** The endpoint the app named in its handshake. */
    @Volatile
    var connectedTo: String? = null

    /**
     * Runs [callback] with the connected session, or with null and the failure when the app
     * can't be connected. Binding runs on the main thread.
     */
    fun withSession(client: ClientImpl, callback: (ConnectionSession?, Any?) -> Unit) {
        val current = synchronized(lock) { session?.takeIf { it.isConnected() && it.client === client } }
        if (current != null) return callback(current, null)
        MainThread.handler.post {
            val created = synchronized(lock) {
                session?.takeIf { it.client !== client }?.disconnect(490, 71, "client replaced")
                ConnectionSession(client).also { session = it }
            }
            created.connect { connected, failure ->
                client.notifyConnection((connected as ConnectionSession?)?.capabilities, failure as? Failure)
                callback(connected, failure)
            }
        }
    }

    /** Shakes hands on a bound [session]; the [callback] gets the session, or null and the failure. */
    fun connect(holder: SessionHolder, session: ConnectionSession, retried: Boolean, callback: (Any?, Any?) -> Unit) {
        session.handshake(retried, callback)
    }

    fun complete(result: Any?, callback: (Any?, Any?) -> Unit) {
        callback(null, result)
    }

    /** Forgets the [ended] session. */
    fun ended(ended: ConnectionSession) {
        synchronized(lock) {
            if (session === ended) session = null
        }
    }
}
