/*
 * Runs as a task that completes a request lookup. A non-null result is handed to the find action's
 * fail. Otherwise the found request, which may be null, goes to the handler the client resolves
 * and then to onObtained. A disposed request is only logged at WARN. Any throwable from this path
 * is logged at ERROR and reported through dispatchResult with remove set to false.
 */
package app.client.core

import android.util.Log
import io.renbeza.client.FailureException

internal class RequestDispatcher(
    val findRequest: RequestManager<*>.FindRequestAction.ResultCallback,
    val result: Any?,
    val request: ActionRequest?
) : () -> Unit {

    override fun invoke() {

        val find = findRequest.findAction
        val dispatcher = find.dispatcher

        if (result != null) {

            find.fail(result)

        } else {

            val req = request
            val onObtained = find.onObtained

            try {

                val logger = dispatcher.logger
                if (logger.isLoggable(Log.INFO)) {
                    logger.format("Request obtained: %s -> %s", req, dispatcher)?.let { message ->
                        logger.write(logger.tag, Log.INFO, message)
                    }
                }

                if (req != null && req.disposed) {

                    req.logger.delegate.log(Log.WARN, IllegalStateException("!dispatch: $req"), "Cannot dispatch, request disposed: %s", req)

                } else {

                    // isCancelled stays true only while the handler and onObtained run; the
                    // finally block clears it even when either throws.
                    req?.isCancelled = true

                    try {
                        dispatcher.client.resolveRequestHandler(req)?.onRequest(req)

                        onObtained(req)

                    } finally {

                        req?.isCancelled = false
                    }
                }

            } catch (failure: Throwable) {

                dispatcher.logger.delegate.log(Log.ERROR, failure, "Dispatch request raised throwable: %s -> %s", req, dispatcher)

                // A FailureException is passed on unchanged; any other throwable is wrapped in a
                // RequestFailure that carries it and the request's info.
                dispatcher.dispatchResult(
                    req,
                    result = (failure as? FailureException) ?: RequestFailure(
                        request = req?.requestInfo,
                        code = 310,
                        detailedCode = 990,
                        flags = 91,
                        failureMessage = "app request raised exception: $failure",
                        error = failure
                    ),
                    remove = false
                )

            }
        }
    }

}
