/*
 * Runs as a task that records the request in the dispatcher's registry under its key and copies
 * its timestamp, if it has one, to the client's lastState. It warns once the map holds three or
 * more requests; re-registering an existing key leaves the count unchanged.
 */
package app.client.core

import android.util.Log
import app.util.Named

internal class PendingRequestRegistrar(
    val logger: Named,
    name: String,
    val findRequest: RequestManager<*>.FindRequestAction.ResultCallback,
    val pendingRequest: ActionRequest
) : () -> Unit {

    /**
     * Registers the request as pending by key, replacing any entry with the same key.
     */
    override fun invoke() {

        val dispatcher = findRequest.findAction.dispatcher
        val pending = dispatcher.registry.store.requestsByKey
        pending[pendingRequest.key] = pendingRequest
        pendingRequest.timestamp?.let { ts ->
            dispatcher.client.lastState = ts
        }

        pending.size.let { size ->
            if (size >= 3) {

                dispatcher.logger.delegate.log(Log.WARN, "%d pending requests: %s -> %s", size, pendingRequest, pending)

            }
        }
    }

}
