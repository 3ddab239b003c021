package app.client.request

import android.util.Log
import app.bundle.message.MessengerConnection

class RetryAction(
    private val owner: RequestResultHandler,
    private val connection: MessengerConnection,
    private val delay: Int,
    private val reason: String,
    private val retryLimit: Int,
) : () -> Unit {

    override fun invoke() {
        // Records the delay on the request before it is re-sent.
        owner.capturedD.request.retries = delay
        val logger = connection.logger
        // Formatting only happens when INFO is enabled, and a null message is not written.
        if (logger != null && logger.isLevelEnabled(Log.INFO)) {
            val message = logger.format(
                "Retrying because %s: (%s, %s) -> %s",
                reason,
                owner.capturedF.status,
                owner.capturedD.request.failureReason ?: "no code",
                owner.capturedD.request
            )
            if (message != null) {
                logger.write(logger.tag, Log.INFO, message)
            }
        }
        val call = owner.capturedD
        val client = call.client
        // Re-sends the same request as a new RetryCall carrying retryLimit.
        client.dispatcher.send(
            null,
            RetryCall(client, call.callback, call.request, retryLimit)
        )
    }
}
