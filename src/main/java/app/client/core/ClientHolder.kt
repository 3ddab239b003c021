/*
 * Creates the process's client once, under a lock on the holder itself, which is the object
 * `instance` returns. A second create call while a client is stored logs at ERROR and raises a
 * failure with code 100. Otherwise a new ClientImpl is stored in the volatile field before the
 * INFO log and then returned.
 */
package app.client.core

import android.util.Log
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions

internal object ClientHolder {

    /** The holder itself, which its users lock on. */
    val instance get() = this

    @JvmField
    @Volatile
    var client: ClientImpl? = null

    override fun toString(): String {
        return client?.toString() ?: "<null>"
    }

    fun create(options: ClientOptions): Client {
        return synchronized(this) {

            client?.let {

                val message = "Client already created: $it"
                it.log.delegate.log(Log.ERROR, message)
                RequestFailure(code = 100, failureMessage = message).raiseFailureException()

            }

            ClientImpl(options).also { co -> client = co }.apply {

                val clientLog = log
                if (clientLog.isLoggable(Log.INFO)) {
                    clientLog.format("Created client: %s -> %s", this, clientManager.descriptor)?.let { message ->
                        clientLog.write(clientLog.tag, Log.INFO, message)
                    }
                }

            }
        }
    }

}
