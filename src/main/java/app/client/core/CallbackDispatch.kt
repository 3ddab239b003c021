/*
 * Delivers one resolved result to a request's callback on the thread that the request's options
 * select. When invoked, it first asks the manager to check the request's state. If that check
 * fails, the request is completed with the failure. Otherwise the request timestamp is recorded as
 * the client's last state and the dispatch is posted. The dispatch logs the result and hands it to
 * manager.dispatch along with a RequestHolder wrapping this object. Any throwable raised there is
 * turned into a RequestFailure and sent back through that same holder.
 */
package app.client.core

import android.util.Log
import app.util.Named
import app.bundle.message.Resolution
import app.util.postOrRun
import io.renbeza.client.FailureException

internal class CallbackDispatch(

    val named: Named,
    val manager: RequestManager<*>,
    val request: ClientRequest,
    val resolution: Resolution,
    val result: Any?,
    val callback: Function3<Any?, Any?, Any?, Any?>,

) : () -> Unit {

    override fun invoke() {

        val handler = manager.handler(request.options.thread)

        // A non-null result means this callback is not dispatched; the request is instead
        // completed with that failure, with immediate set to true.
        val stateFailure = manager.checkState(request, 2)

        if (stateFailure != null) {

            handler.postOrRun {
                manager.complete(request, failure = stateFailure, immediate = true)
            }

        } else {

            // The timestamp is recorded on the calling thread before posting, so lastState is
            // updated even if the posted dispatch runs later.
            request.timestamp?.let { manager.client.lastState = it }

            handler.postOrRun {

                val holder = RequestHolder(this@CallbackDispatch)

                try {

                    val logger = manager.logger
                    // A RequestFailure result is logged at WARN, any other result at INFO.
                    val level = if (result is RequestFailure) Log.WARN else Log.INFO

                    if (logger != null && logger.isLoggable(level)) {
                        val message = logger.format("Callback: %s -> %s: %s -> %s", resolution, request, result, manager)
                        if (message != null) {
                            logger.log(logger.tag(), level, message)
                        }
                    }

                    // A false return only produces the "Callback ignored" warning below; nothing
                    // else reacts to it.
                    val completed = manager.dispatch(request, resolution, result, holder)

                    val ignoredLogger = manager.logger

                    if (ignoredLogger != null && !completed && ignoredLogger.isLoggable(Log.WARN)) {
                        val message = ignoredLogger.format("Callback ignored: %s -> %s: %s", resolution, request, manager)
                        if (message != null) {
                            ignoredLogger.log(ignoredLogger.tag(), Log.WARN, message)
                        }
                    }

                } catch (error: Throwable) {

                    // for any uncaught errors...

                    manager.logger?.let {
                        it.delegate.log(
                            Log.ERROR,
                            error,
                            "Dispatch callback raised throwable: %s -> %s: %s",
                            resolution,
                            request,
                            manager
                        )
                    }

                    // A FailureException that already carries a RequestFailure is reused as is;
                    // any other throwable is wrapped in a new RequestFailure for the request's
                    // destination, naming the resolution and the error.
                    val failure = (error as? FailureException)?.failure as? RequestFailure ?: RequestFailure(

                        request = request.destination,
                        code = 310,
                        detailedCode = 990,
                        flags = 91,
                        failureMessage = "app callback raised throwable: $resolution - $error",
                        error = error
                    )

                    // The failure goes back through the same holder that dispatch received, in the
                    // last argument, with the three value slots null.
                    holder.invoke(request, null, null, null, failure)
                }
            }
        }
    }
}
