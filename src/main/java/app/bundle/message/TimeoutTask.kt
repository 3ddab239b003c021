package app.bundle.message

import android.os.Messenger

/**
 * Posted for a sent request: when the reply has not come within [timeoutMillis], the request's
 * pending entry is taken and its callback fails with a [DelayedException]. A reply that came first
 * has taken the entry already, and then nothing happens.
 */
internal class TimeoutTask(
    private val registry: CallbackRegistry,
    private val messenger: Messenger?,
    private val sequence: SignedSequence,
    private val callback: (MessengerConnection, RequestMessage?, Exception?) -> Unit,
    private val request: RequestMessage,
    private val timeoutMillis: Long
): () -> Unit {

    override fun invoke() {
        if (registry.takePending(messenger, sequence).hasValue()) {
            callback(registry.connection, null, DelayedException(request, timeoutMillis))
        }
    }
}
