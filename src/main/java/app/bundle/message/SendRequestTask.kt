/*
 * Sends one request through a MessengerConnection and, on success, registers the reply callback so
 * the connection's handler can route the reply to it. The entry is stored in tracker.pending under
 * the target's binder and the request's sequence, along with the timeout runnable posted on the
 * connection's handler. On a send failure, the callback is called at once with the error.
 */
package app.bundle.message

import android.os.Messenger
import app.util.FixedValue
import app.util.Threads
import java.util.concurrent.ConcurrentHashMap

internal class SendRequestTask(
    private val owner: MessengerConnection,
    private val request: RequestMessage,
    private val messenger: Messenger?,
    private val timeoutMillis: Long,
    private val callback: (MessengerConnection, RequestMessage?, Exception?) -> Unit
): () -> SignedSequence? {

    override fun invoke(): SignedSequence? {
        return owner.sendRequest(
            request, messenger,
            "__D2B6D27E6D4A6A3F976553AA3CBE6A03__ ${
                request.routeOptions?.name ?: "__D317F45FF4626BAA1F6923436CB6C812__"
            } < $timeoutMillis"
        ).run {
            val signed = first
            if (signed != null) {
                owner.tracker.apply {
                    val sequence = request.sequence
                    val label = request.tag
                    val taskName = "?" + request.id + ":" + request.sequence
                    val timeoutTask = TimeoutTask(this, messenger, sequence, callback, request, timeoutMillis)
                    // postDelayed may return null, in which case no timeout is pending.
                    val runnable = Threads.postDelayed(connection.handler, timeoutMillis, connection.log, taskName, timeoutTask)
                    if (messenger != null) {
                        val binder = messenger.binder
                        var map = pending[binder]
                        if (map == null) {
                            map = ConcurrentHashMap()
                            pending[binder] = map
                        }
                        if (runnable == null) {
                            // Without a timeout runnable an existing entry is merged rather than replaced.
                            map.merge(
                                sequence,
                                FixedValue(System.currentTimeMillis(), Triple(callback, null, label)),
                                Combiner(callback, label)
                            )
                        } else {
                            // A timed entry replaces any earlier one for the same sequence.
                            map[sequence] = FixedValue(System.currentTimeMillis(), Triple(callback, runnable, label))
                        }
                    }
                }
                signed
            } else {
                // On failure the callback gets a null message and the MessageException from
                // sendRequest, and nothing is registered.
                callback(owner, null, second)
                null
            }
        }
    }
}
