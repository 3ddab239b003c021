/*
 * Handles the reply to a sent action request and reports either an ActionRequest or a failure
 * through the attempt's callback. An error with code 76 on an attempt not yet marked as a retry
 * schedules a RetryAction after 250 ms. Any other error is passed on directly. A reply is unpacked
 * and converted through the context's marshaller. The result is accepted only when the reply's
 * request id is a Destination whose key equals that result. The dispatcher then supplies the
 * request options. Exceptions raised while converting go to the callback instead of propagating.
 */
package app.client.request

import android.util.Log
import app.bundle.message.Destination
import app.bundle.message.MessengerConnection
import app.bundle.message.RequestMessage
import app.bundle.message.Resolution
import app.client.core.ActionRequest
import app.client.core.ErrorUtil
import app.client.core.RequestFailure
import app.client.core.MainThread
import io.renbeza.client.Action
import io.renbeza.client.Tier
import io.renbeza.client.Manager

internal class SendCallback(val attempt: ConnectAttempt, val key: Resolution, private val session: ConnectionSession) :
    (MessengerConnection?, RequestMessage?, Exception?) -> Unit {

    override fun invoke(
        messenger: MessengerConnection?,
        message: RequestMessage?,
        error: Exception?
    ) {
        // True means report the error now; it becomes false only once a retry has been scheduled.
        var retry = true
        // a remote disconnect is retried once after a short delay
        if (null != error) {
            if (!attempt.retry && ErrorUtil.containsErrorCode(error, 76)) {
                // A null return from postDelayed counts as not scheduled, so the error is reported
                // at once; messenger must be non-null on this path.
                retry = MainThread.postDelayed(250L, messenger!!.log, "rf", RetryAction(this, messenger)) == null
                val log = messenger.log
                if (log != null && !retry && log.isLoggable(Log.WARN)) {
                    val text = log.format(
                        "Attempting retry because remote disconnect: (%s, %s) -> %s: %s",
                        key,
                        attempt.code ?: "no code",
                        attempt.actionContext,
                        error
                    )
                    if (text != null) {
                        log.write(log.tag(), Log.WARN, text)
                    }
                }
            }
            if (retry) {
                // The error goes out with a null result, and the retry, if any, reports later
                // through its own attempt.
                attempt.callback(null, error)
            }
        }
        // unmarshall the reply into an action request
        else try {
            // A null message with a null error throws here; the catch below turns that into a
            // callback failure.
            val unpacked = MessageUnpacker.unpack(attempt.context, message!!)
            val failure = unpacked.second
            // The session timestamp is taken before conversion and carried into the ActionRequest.
            val timestamp = session.timestamp
            val result =
                attempt.context.marshaller.toResult(
                    message.id,
                    null,
                    attempt.actionContext.action,
                    unpacked.first,
                    failure,
                    null,
                    message.route
                )
            val requestId = message.requestId
            // Both the type check and the key comparison must pass; a plain id or a different key
            // yields the 500/400 failure below.
            if (requestId is Destination && requestId.key == result) {
                val ctx = attempt.context
                val dispatcher = ctx.dispatcher
                // The reply's node section gave the request its id, chunk included.
                val options = dispatcher.optionsFor(requestId)
                // The cast is unchecked, so a dispatcher of another type fails only when used,
                // inside this try block.
                @Suppress("UNCHECKED_CAST")
                val manager = ctx.dispatcher as Manager<Action<*>>
                // componentName is null when the manager has no current session.
                val componentName = ctx.manager.currentSession()?.componentName
                attempt.callback(
                    ActionRequest(
                        manager,
                        options.source,
                        options,
                        attempt.actionContext,
                        attempt.code,
                        componentName,
                        timestamp,
                        null
                    ), null
                )
            } else {
                attempt.callback(
                    null,
                    RequestFailure(
                        code = 500,
                        detailedCode = 400,
                        origin = Tier.REMOTE,
                        failureMessage = "cannot obtain a request id"
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception while unmarshalling is logged as an error and handed to the callback
            // instead of propagating.
            messenger?.log?.log(Log.ERROR, e, "Unmarshall failed: %s -> request for: %s", message, attempt.actionContext.action)
            // The caught exception itself is the error, with a null result.
            attempt.callback(null, e)
        }
    }
}
