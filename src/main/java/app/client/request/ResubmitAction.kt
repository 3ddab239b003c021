/*
 * Re-sends a request as a retry. It first records the attempt count on the request, then logs the
 * reason at INFO when that level is enabled. Finally it submits the same request and callback
 * through the manager with the next attempt number.
 */
package app.client.request

import android.util.Log
import app.bundle.message.MessengerConnection

internal class ResubmitAction(
    private val owner: RequestResultHandler<*>,
    private val connection: MessengerConnection,
    private val attempt: Int,
    private val reason: String,
    private val nextAttempt: Int,
) : () -> Unit {

    override fun invoke() {
        // Records the attempt on the request before it is re-sent.
        owner.owner.actionRequest.attempts = attempt
        val logger = connection.log
        // Nothing is logged when the connection has no logger, when INFO is disabled, or when
        // formatting returns null.
        if (logger != null && logger.isLevelEnabled(Log.INFO)) {
            val message = logger.format(
                "Retrying because %s: (%s, %s) -> %s",
                reason,
                owner.owner.actionRequest.context.config.key,
                owner.owner.actionRequest.code ?: "no code",
                owner.owner.actionRequest
            )
            if (message != null) {
                logger.write(logger.tag, Log.INFO, message)
            }
        }
        val call = owner.owner
        // Re-sends the same request as a new attempt carrying nextAttempt.
        call.context.manager.submit(call.actionRequest, call.callback as (Any?, Any?) -> Unit, nextAttempt)
    }
}
