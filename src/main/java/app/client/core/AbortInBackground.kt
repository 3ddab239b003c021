/*
 * Callback that aborts the task's request with code -10 when the lifecycle tracker reports a
 * current activity and the request is still PROCESSING, putting the response destination into the
 * reason text.
 */
package app.client.core

import android.util.Log
import app.bundle.message.Destination
import io.renbeza.client.RequestState

internal class AbortInBackground(private val task: ProcessingPollTask,
                                 private val response: Destination) : () -> Unit {

    override fun invoke() {
        val activity = task.manager.client.clientManager.lifecycleTracker.currentActivity()
        // With no current activity, or once the request has left PROCESSING, nothing is aborted or
        // logged.
        if (activity == null || task.request.state != RequestState.PROCESSING) return
        val reason = "must remain in background: $response"
        // The abort is logged only when request.abort accepts the -10 code.
        if (task.request.abort(-10, reason)) {
            task.manager.logger.sink.log(Log.WARN, "Attempting coerced abort, %s -> %s: %s", reason, task.request, activity)
        }
    }
}
