package app.client.request

import android.util.Log
import app.bundle.message.MessengerConnection

internal class RetryAction(private val sendCallback: SendCallback, private val message: MessengerConnection) :
    () -> Unit {
    /**
     * Logs at INFO, then enqueues a fresh attempt flagged as retried. SendCallback checks that
     * flag, so the new attempt is not retried again.
     */
    override fun invoke() {
        val cc = sendCallback.connectCallback
        val log = message.log
        if (log != null && log.isLoggable(Log.INFO)) {
            val text = log.format(
                "Retrying because remote disconnect: (%s, %s) -> %s",
                sendCallback.responseHandler,
                cc.code ?: "no code",
                cc.actionContext
            )
            if (text != null) {
                log.write(log.tag(), Log.INFO, text)
            }
        }
        // enqueue a new attempt marked as retried
        cc.context.manager.enqueue(null, ConnectAttempt(cc.context, cc.callback, cc.actionContext, true, cc.code))
    }
}
