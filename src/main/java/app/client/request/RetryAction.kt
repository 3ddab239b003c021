package app.client.request

import android.util.Log
import app.bundle.message.MessengerConnection

internal class RetryAction(private val sendCallback: SendCallback, private val connection: MessengerConnection) :
    () -> Unit {
    /**
     * Logs at INFO, then enqueues a fresh attempt flagged as retried. SendCallback checks that
     * flag, so the new attempt is not retried again.
     */
    override fun invoke() {
        val attempt = sendCallback.attempt
        val log = connection.log
        if (log != null && log.isLoggable(Log.INFO)) {
            val text = log.format(
                "Retrying because remote disconnect: (%s, %s) -> %s",
                sendCallback.key,
                attempt.code ?: "no code",
                attempt.actionContext
            )
            if (text != null) {
                log.write(log.tag(), Log.INFO, text)
            }
        }
        // enqueue a new attempt marked as retried
        attempt.context.manager.enqueue(null, ConnectAttempt(attempt.context, attempt.callback, attempt.actionContext, true, attempt.code))
    }
}
