package app.client.core

import android.util.Log
import app.util.Named
import app.bundle.message.Destination
import io.renbeza.client.RequestState

/**
 * Returns the pending request for the listener destination, along with false if no request is pending and the
 * request has already completed (so it is to be ignored), otherwise true.
 */
internal class RequestLookup(
    val logger: Named,
    name: String,
    val dispatcher: RequestManager<*>,
    val listenerDestination: Destination
) : () -> Pair<ActionRequest?, Boolean> {

    override fun invoke(): Pair<ActionRequest?, Boolean> {

        // A pending entry always means proceed is true.
        val pending = dispatcher.registry.store.requestsByKey[listenerDestination.key]
        var proceed = true

        if (pending == null) {

            // Not pending: if it already completed, log the event and ignore it.

            val completed = dispatcher.registry.store.processedByKey[listenerDestination.key]
            // Only a completed entry past NOT_PROCESSED blocks; one still NOT_PROCESSED lets the
            // caller proceed.
            if (completed != null && completed.state > RequestState.NOT_PROCESSED) {

                val log = dispatcher.logger
                if (log.isLoggable(Log.INFO)) {
                    log.format("Already completed, ignoring: %s", completed)?.let { message ->
                        log.write(log.tag, Log.INFO, message)
                    }
                }

                proceed = false
            }

        }

        // Results are (pending, true), (null, false) if already completed, or (null, true) if
        // unknown.
        return pending to proceed

    }

}
