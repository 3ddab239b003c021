package app.client.core

import android.util.Log
import app.bundle.message.Destination
import io.renbeza.client.RequestState

internal class AbortInBackground(private val outer: ProcessingPollTask,
                                 private val response: Destination) : () -> Unit {

    override fun invoke() {
        val activity = outer.state.client.clientManager.lifecycleTracker.currentActivity()
        // Does nothing without a current activity or once the request has left PROCESSING.
        if (activity == null || outer.request.state != RequestState.PROCESSING) return
        val reason = "must remain in background: $response"
        // The abort is logged only when request.abort accepts the -10 code.
        if (outer.request.abort(-10, reason)) {
            outer.state.logger.sink.log(Log.WARN, "Attempting coerced abort, %s -> %s: %s", reason, outer.request, activity)
        }
    }
}
