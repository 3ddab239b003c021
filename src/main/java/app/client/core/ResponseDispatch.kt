/*
 * Delivers a request's result to its holder. An error is wrapped as a failure, a matching request
 * is dispatched through the manager, and a mismatched one becomes a code-320 failure. The holder
 * callback then receives the value, the POS data and the result, and failures with high flags are
 * also posted as ResponseNotify.
 */
package app.client.core

import android.os.PersistableBundle
import app.util.post
import io.renbeza.client.Request

internal class ResponseDispatch(private val owner: RequestHolder,
                                private val error: Any?,
                                private val request: Request,
                                private val value: Any,
                                private val filter: Any?,
                                private val posData: PersistableBundle?) : () -> Boolean {

    override fun invoke(): Boolean {
        return owner.run {
            // A given error takes priority over the request check, so dispatch is skipped.
            val result = if (error != null) {
                RequestFailure.FACTORY.wrap(error, state.request.destination, state.request.code)
            } else when {
                // The match is decided by identity, not equality, with the holder's own request.
                request === state.request -> state.manager.dispatch(state.request, 3, value, filter)
                else -> {
                    RequestFailure(state.request.requestName, state.request.destination, state.request.code, 320, flags = 90, failureMessage = "client provided invalid request: $request")
                }
            }
            state.callback(value, posData, result)
            // Results with flags of 90 or more are also posted for notification. The
            // invalid-request failure always qualifies.
            if (result != null && result.flags >= 90) {
                handlerRef.post(callback = ResponseNotify(this@run, result))
            }
            // True whenever a failure result was produced, whether it was wrapped, built here, or
            // returned by dispatch.
            result != null
        }
    }

    class ResponseNotify(private val owner: RequestHolder,
                         private val result: RequestFailure) : () -> Unit {
        override fun invoke() {
            // Notifies the manager of the failure for the holder's request, with a null value.
            owner.state.run { manager.notifyResult(request, null, this@ResponseNotify.result, true) }
        }
    }
}
