package app.client.core

import android.os.Handler
import android.util.Log
import app.util.launch
import app.util.runDelayed
import app.util.runOn
import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import java.util.Date
import java.util.function.Consumer

/**
 * Runs the client request actions below. Each action returns whether it took effect, and failures
 * are finished on the handler chosen for the request's action.
 */
internal class RequestManager(
    name: String, stateMonitor: StateMonitor, workScope: WorkScope,
    factory: RequestFactory, awaiterPool: AwaiterPool, client: RenbezaClient,
    clientManager: ClientManager, connectionManager: InternalConnectionManager,
    awaiter: InternalAwaiter, private val deviceManager: InternalDeviceManager,
    appLink: AppLink?, appLinkResponse: CustomCallback?
) : TaskManager(name, stateMonitor, workScope, factory, awaiterPool, client, clientManager, connectionManager, awaiter, appLink, appLinkResponse) {

    /**
     * Aborts a client request that has not got past its second state. Coerced and requested aborts
     * differ only in the log text.
     */
    inner class AbortClientAction(
        val request: ClientRequest, val detailedCode: Int, val message: String?, val coerced: Boolean
    ) : () -> Boolean {

        override fun invoke(): Boolean {
            // Code 800 is fixed, while the caller supplies the detailed code and message.
            val failure = FailureResult(requestId = request.id, code = 800, detailedCode = detailedCode, message = message)

            if (logger.isLoggable(Log.INFO)) {
                logger.format(
                    "Abort %s client: %s -> (%d, %s)",
                    if (coerced) "coerced for" else "requested by", request, failure.detailedCode, failure.message
                )?.let {
                    logger.log(logger.tag(), Log.INFO, it)
                }
            }

            // Only requests in the first two states can be aborted.

            return when (request.state.ordinal) {
                0 -> abort(request, failure)
                // Processing actions in the second state go through the queue. Other actions are
                // aborted directly.
                1 -> if (request.context.action is ProcessingAction) requestQueue().abort(request, failure) else abort(request, failure)
                else -> false
            }
        }

    }

    inner class StartRequestAction(val request: Request) : () -> Boolean {

        override fun invoke(): Boolean {

            // Check if server can handle the request or not.

            val failure = validate(request)
            if (failure != null) {
                // A request that fails validation is finished with unknown = false and is never
                // submitted.
                handlerFor(request.action).runOn { finish(request, failure = failure, unknown = false) }
                return false
            }

            // This throws ClassCastException unless the request is a ClientRequest.
            request as ClientRequest

            // Resolve options like activity to resume and token.

            if (!request.chunked && request.coercion == null) {

                val options = request.options
                // The onOptions hook runs before the defaults below, so values it sets win.
                request.builder.onOptions?.invoke(options)

                val clientOptions = client.options

                // The order is request option, then client option, then the current activity.
                // resumed is only set when the current activity is used.
                var activityToResume = options.activityToResume
                if (activityToResume == null) {
                    activityToResume = clientOptions.activityToResume
                    if (activityToResume == null) {
                        activityToResume = client.clientManager.lifecycleTracker.currentActivity()?.componentName
                        options.resumed = activityToResume != null
                    }
                }
                options.activityToResume = activityToResume

                if (options.token == null) {
                    request.token?.let { options.token = it.toString() }
                }

                if (options.resumedDeadline == null) {
                    options.resumedDeadline = clientOptions.resumedDeadline
                }

                val action = request.context.action
                // Non-processing, locked and continuation actions always get processingUpdates =
                // false, even if the caller set it.
                if (action !is ProcessingAction || action is LockedAction || action is ContinuationAction) {
                    options.processingUpdates = false
                } else {
                    if (options.processingUpdates == null) {
                        options.processingUpdates = action.processingUpdates
                    }
                }

                if (options.compatibility == null) options.compatibility = clientOptions.compatibility
                // After this fallback, compatibility is never null.
                if (options.compatibility == null) options.compatibility = ClientCompatibility.FULL
                // Every default must be filled in before this call.
                options.lock()

                // Convert options

                val failure: FailureResult? = when (request.options.compatibility
                    ?: client.options.compatibility) {
                    // Only FULL compatibility converts options. Any other level skips conversion.
                    ClientCompatibility.FULL -> convertOptions(request.options, request.capabilities)
                    else -> null
                }

                failure?.let {
                    handlerFor(request.context.action).runOn { finish(request, failure = it, unknown = false) }
                    return false
                }
            }

            // Start request.

            val requestQueue = requestQueue()
            val callback = StartRequestCallback(request, this)
            // A rejected submit finishes the request as NOT_PROCESSED instead of PROCESSING.
            val submitted = requestQueue.submit(request, callback)

            return if (submitted) {

                // Poll while the request is processing.

                val onPollWhileProcessing = if (request.immediate(false)) PollWhileProcessing(request) else null

                // processedAt is null when the finish record has no createdAt.
                request.processedAt = finish(request, RequestState.PROCESSING, callback = onPollWhileProcessing).createdAt?.let { Date(it) }

                true
            } else {
                request.processedAt = finish(request, RequestState.NOT_PROCESSED).createdAt?.let { Date(it) }

                if (!request.chunked) {
                    // A result is delivered here only for unchunked requests.
                    handlerFor(request.context.action).runOn { finish(request.token, request, null) }
                }

                false
            }
        }

        // Schedules another poll while the request is still processing.
        inner class PollWhileProcessing(val request: ClientRequest) : (Boolean?, Boolean, Boolean) -> Boolean {

            /**
             * cancel stops polling. A request that has left PROCESSING returns true without
             * scheduling another poll. A null or false success stops polling.
             */
            override fun invoke(success: Boolean?, polled: Boolean, cancel: Boolean): Boolean = when {
                cancel -> false
                request.state !== RequestState.PROCESSING -> true
                success == true -> {
                    val id = request.id
                    val requestQueue = requestQueue()
                    val name = "mrib:$id"
                    val task = ProcessingPollTask(this, id)
                    // If no worker is current, no poll is scheduled but true is still returned.
                    requestQueue.worker.current()?.let { current ->
                        val connection = current.connection
                        runDelayed(connection.handler(), 500L, connection.scope, name, task)
                    }
                    true
                }
                else -> false
            }

        }

    }

    inner class AbortRequestAction(val request: ClientRequest, val failure: FailureResult?) : () -> Boolean {

        override fun invoke(): Boolean {
            val finished = request.isFinished()
            val key = request.key
            val handler = handlerFor(request.context.action)
            val store = registry.store
            val requestsByKey = store.requestsByKey
            val processedByKey = store.processedByKey

            // Aborting needs a failure, an unfinished request, no final processed entry, and a key
            // that is still registered.
            if (failure != null && !finished && processedByKey[key]?.state?.final != true && requestsByKey.containsKey(key)) {
                // The request is marked ABORTED before the handler applies the abort.
                finish(request, RequestState.ABORTED)

                if (logger.isLoggable(Log.INFO)) {
                    logger.format("Abort successful: %s -> (%d, %s)", request, failure.detailedCode, failure.message)?.let {
                        logger.log(logger.tag(), Log.INFO, it)
                    }
                }

                handler.runOn {

                    // Determine if the exact request result is known.

                    val unknown = !finished && request.immediate(true)
                    // Cleanup happens only when applyAbort returns true.
                    if (applyAbort(request, failure, unknown)) {

                        // Clean up the request.

                        finish(request, failure = failure, unknown = unknown)
                    }
                }

                return true
            } else {
                if (failure != null) {
                    logger.delegate.log(Log.WARN, "Abort unsuccessful: %s -> (%d, %s)", request, failure.detailedCode, failure.message)
                }

                // A null failure always takes this branch, where applyAbort still runs but with no
                // failure.
                handler.runOn { applyAbort(request, null, false) }

                return false
            }
        }

    }

    inner class FindRequestAction(
        val action: Action, val resumedAt: Long?, val callback: (Request?) -> Unit
    ) : () -> Boolean {

        override fun invoke(): Boolean {

            val handler = handlerFor(action)

            // Check if server can handle the request or not.

            val descriptor = descriptorFor(action)

            val failure = find(descriptor, null, 0, null, null, true)
            if (failure != null) {
                handler.runOn { finish(action, resumedAt, failure, false) }
                return false
            }

            // Resume a request matching the given descriptor.

            val requestQueue = requestQueue()
            return requestQueue.resume(descriptor, false, resumedAt, FindRequestCallback(handler))
        }

        inner class FindRequestCallback(val handler: Handler) : (ClientRequest?, RequestResult?) -> Unit {

            override fun invoke(request: ClientRequest?, result: RequestResult?) {
                if (request != null) {
                    val workScope = workScope
                    // Uses workScope as the lock when it provides none of its own.
                    synchronized(workScope.lock() ?: workScope) {
                        workScope.launch(context = null, block = PendingRequestRegistrar(workScope, null, this, request))
                    }
                }

                // The dispatch runs even when request is null, so the result is always delivered.
                handler.runOn(block = RequestDispatcher(this, result, request))
            }

        }

    }

    /**
     * Adapts a Java Consumer to a Kotlin function.
     */
    class ConsumerCallback(val consumer: Consumer<Request>) : (Request) -> Unit {

        override fun invoke(request: Request) {
            consumer.accept(request)
        }

    }

}
