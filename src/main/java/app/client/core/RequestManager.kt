package app.client.core

import android.os.Handler
import android.util.Log
import app.bundle.message.Destination
import app.bundle.message.Resolution
import app.util.Named
import app.util.runDelayed
import app.util.runOn
import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.FailureUtil
import io.renbeza.client.Processed
import io.renbeza.client.RequestHandler
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import android.os.PersistableBundle
import app.client.core.logging.DelegatingLogger
import app.client.request.ActionDispatcher
import app.activity.tasks.PriorityLevels
import io.renbeza.client.Handled
import io.renbeza.client.FailureHandler
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedListAction
import app.bundle.message.ChunkDetails
import io.renbeza.client.Manager
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer

/**
 * Runs the client request actions below. Each action returns whether it took effect, and failures
 * are finished on the handler chosen for the request's action.
 */
internal abstract class RequestManager<A : Action<*>>(val registry: ActionRegistry<A>) : Manager<A>, Named {

    /**
     * Aborts a client request that has not got past its second state. Coerced and requested aborts
     * differ only in the log text.
     */
    inner class AbortClientAction(
        val request: ClientRequest, val detailedCode: Int, val message: String?, val coerced: Boolean
    ) : () -> Boolean {

        override fun invoke(): Boolean {
            // Code 800 is fixed, while the caller supplies the detailed code and message.
            val failure = RequestFailure(request = request.destination, code = 800, detailedCode = detailedCode, failureMessage = message)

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
                request.onOptions?.invoke(options)

                val clientOptions = client.clientOptions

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

                val failure: RequestFailure? = when (request.options.compatibility
                    ?: client.clientOptions.compatibility) {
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
                    val name = "mrib:$id"
                    val task = ProcessingPollTask(this, request)
                    runDelayed(handlerFor(request.action), 500L, logger, name, task)
                    true
                }
                else -> false
            }

        }

    }

    inner class AbortRequestAction(val request: ClientRequest, val failure: RequestFailure?) : () -> Boolean {

        override fun invoke(): Boolean {
            val finished = RequestStates.isFinished(request)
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
        val action: Action<*>, val requestCode: Long?, val callback: (Request?) -> Unit
    ) : () -> Boolean {

        val dispatcher get() = this@RequestManager

        val onObtained get() = callback

        /** The request obtained, once the app has given it an id. */
        var request: ActionRequest? = null

        /** Ends the request, or the action when no request was obtained, with the failure [result]. */
        fun fail(result: Any?) {
            val obtained = request
            if (obtained != null) dispatchResult(obtained, callback, result, remove = false)
            else finish(action, requestCode, RequestFailure.FACTORY.create(result, null), false)
        }

        override fun invoke(): Boolean {

            val handler = handlerFor(action)

            // Check if server can handle the request or not.

            val context = createRequest(action)

            val failure = find(context)
            if (failure != null || context == null) {
                handler.runOn { finish(action, requestCode, failure, false) }
                return false
            }

            // Obtain a request for the action from the app.

            val requestQueue = requestQueue()
            return requestQueue.resume(context, requestCode, ResultCallback(handler))
        }

        inner class ResultCallback(val handler: Handler) : (ClientRequest?, Any?) -> Unit {

            val findAction get() = this@FindRequestAction

            override fun invoke(request: ClientRequest?, result: Any?) {
                this@FindRequestAction.request = request
                if (request != null) {
                    ongoing += request
                    synchronized(registry.lock.identity) {
                        PendingRequestRegistrar(registry, registry.name, this, request).invoke()
                    }
                }

                // The dispatch runs even when request is null, so the result is always delivered.
                handler.runOn(block = RequestDispatcher(this, result, request))
            }

        }

    }

    override val client: ClientImpl = registry.scope

    override val log: DelegatingLogger get() = client.log

    val logger: DelegatingLogger get() = client.log

    override val name: String get() = registry.name

    /** The sender of this manager's requests, made on first use. */
    private val dispatcher by lazy { createDispatcher() }

    fun requestQueue(): ActionDispatcher<A> = dispatcher

    /** The options of a new request, which the app named [destination]. */
    open fun optionsFor(destination: Destination): RequestOptionsImpl = RequestOptionsImpl(destination)

    /** The order of this manager among the others. */
    abstract fun getPriority(): Int

    /** The descriptor of an action type, or null for a type this manager doesn't send. */
    abstract fun configFor(type: Class<*>): ActionDescriptor<*>?

    abstract fun createDispatcher(): ActionDispatcher<A>

    /** The context of an action, or of the action a delegate stands for; null if unknown. */
    abstract fun createRequest(actionOrDelegate: Action<*>): ActionContext<*>?

    /** The action type an action is sent as, or null. */
    abstract fun actionType(actionOrResult: Action<*>): Class<out Action<*>?>?

    @Suppress("UNCHECKED_CAST")
    fun <B : Action<*>> descriptorFor(action: B): ActionDescriptor<B>? =
        actionType(action)?.let { configFor(it) } as ActionDescriptor<B>?

    /** The handler the action's callbacks run on: its own, else the client's. */
    fun handlerFor(action: Action<*>?): Handler = (action as? Handled)?.handler ?: handler(null)

    fun handler(thread: Handler?): Handler = thread ?: client.clientOptions.handler!!

    override fun requestFor(action: A, requestCode: Long?, onRequest: (Request) -> Unit): Boolean =
        FindRequestAction(action, requestCode) { request -> if (request != null) onRequest(request) }.invoke()

    override fun requestFor(action: A, requestCode: Long?, onRequest: Consumer<Request>): Boolean =
        requestFor(action, requestCode, ConsumerCallback(onRequest))

    fun process(request: ActionRequest): Boolean = StartRequestAction(request).invoke()

    fun abort(request: ActionRequest, detailedCode: Int, reason: String?, coerced: Boolean): Boolean =
        AbortClientAction(request, detailedCode, reason, coerced).invoke()

    /** Aborts a request that the app has not started processing. */
    fun abort(request: ActionRequest, failure: RequestFailure): Boolean = AbortRequestAction(request, failure).invoke()

    /** Aborts a request for a cancelled coroutine; false if it could not be aborted. */
    fun cancelRequest(request: ActionRequest, detailedCode: Int, reason: String): Boolean =
        abort(request, detailedCode, reason, false)

    /**
     * The failure of a request that must not be sent: its action needs privileges the app didn't
     * grant, or an argument is invalid. Null if it may be sent.
     */
    fun find(context: ActionContext<*>?): RequestFailure? {
        if (context == null) {
            return RequestFailure(code = 310, detailedCode = 1006, failureMessage = "unknown action")
        }
        val capabilities = client.clientManager.currentState()
        val privilege = context.resolvePrivileges()
        if (privilege != null && capabilities != null && !capabilities.contains(privilege)) {
            return RequestFailure(code = 430, detailedCode = 150, failureMessage = "missing privilege: $privilege")
        }
        return null
    }

    /** The failure of a request that is no longer new (processed or aborted) or whose arguments are invalid, or null. */
    fun validate(request: Request): RequestFailure? = checkState(request as ActionRequest, 1) ?: find(request.context)

    /** The failure of options the app cannot take, or null. */
    fun convertOptions(options: RequestOptionsImpl, capabilities: CapabilitiesImpl): RequestFailure? {
        val locale = options.appLocale
        return if (locale != null && capabilities.supportedLocales.isNotEmpty() && locale !in capabilities.supportedLocales)
            RequestFailure(code = 310, detailedCode = 1060, failureMessage = "!locale: $locale")
        else null
    }

    /** A failure if the request can no longer take a step, the state past the given one; or null. */
    fun checkState(request: ActionRequest, state: Int): RequestFailure? =
        if (request.disposed || request.state.ordinal >= state)
            RequestFailure(request = request.destination, code = 310, detailedCode = 121, failureMessage = "!state: ${request.state}")
        else null

    /**
     * Checks the app's answer to a step against the step's filter: a failure, or null when the
     * answer may be sent.
     */
    fun dispatch(request: ActionRequest, check: Int, value: Any?, filter: Any?): RequestFailure? {
        // An answer without a value (Unit) is no value.
        val answer = value.takeUnless { it == Unit }
        val (code, detail) = request.context.validate(answer, filter as? ActionDescriptor.ActionFilter, check, request.options.compatibility, request.capabilities)
        return code?.let { RequestFailure(request = request.destination, code = 310, detailedCode = it, flags = 90, failureMessage = "invalid answer: $detail") }
    }

    /**
     * Serves a step the app asks of a request, with the [callback] that answers it. The base
     * serves processing updates; false if the step is not served.
     */
    open fun dispatch(request: ActionRequest, key: Resolution, value: Any?, callback: Protocol): Boolean {
        val flag = request.context.takeFlag(key)
        if (flag == false) return false
        if (key.major == PriorityLevels.level150.major || key.major == PriorityLevels.level200.major) {
            client.lastState = request.timestamp
            client.lastTimestamp = System.currentTimeMillis()
            (request.action as? RequestHandler ?: client.resolveRequestHandler(request))?.onProcessing(request, value?.toString())
            callback(request, null, flag as? ActionDescriptor.ActionFilter, request.options.posData, null)
            return true
        }
        return false
    }

    /** The failure a result ends in, with the value it carried. */
    open fun handleResult(result: Any?, request: Request, value: Any?): RequestFailure =
        RequestFailure.FACTORY.create(result, request).also { it.value = value }

    /** Tells the client's failure handler of a failure no action takes. */
    fun notifyResult(request: ActionRequest?, value: Any?, failure: RequestFailure, logged: Boolean) {
        if (!logged) logger.delegate.log(Log.WARN, "Unhandled failure: %s -> %s", failure, request)
        (client.clientOptions.failureHandler ?: client.clientOptions.requestHandler as? FailureHandler)?.onFailure(this, request, failure)
    }

    /** The requests obtained and not ended yet. */
    private val ongoing: MutableSet<ActionRequest> = Collections.newSetFromMap(ConcurrentHashMap())

    /** Adds the requests still pending to [pending] and ends them. */
    fun collectRequests(pending: MutableList<Request>) {
        for (request in ongoing.toList()) {
            ongoing -= request
            if (!request.state.final) {
                pending.add(request)
                updateState(request, RequestState.ABORTED)
            }
        }
    }

    /** Records the request in the [state] and returns its record. */
    fun finish(request: ActionRequest, state: RequestState, callback: ((Boolean?, Boolean, Boolean) -> Boolean)? = null): RequestHandle<*> =
        updateState(request, state).also { record ->
            // The callback hears of the app being resumed or paused, until the record is released.
            record.callback = callback?.also { client.clientManager.lifecycleTracker.listeners += it }
        }

    /** Ends the request with the [failure], handing it to its action. */
    fun finish(request: Request, failure: RequestFailure?, unknown: Boolean) {
        request as ActionRequest
        complete(request, failure = failure ?: RequestFailure(request = request.destination, code = 1), immediate = !unknown)
    }

    /** Ends a request that could not be obtained, with the [failure], handing it to the [action]. */
    fun finish(action: Action<*>, requestCode: Long?, failure: RequestFailure?, unknown: Boolean) {
        val f = failure ?: RequestFailure(requestCode = requestCode, code = 1)
        f.requestCode = requestCode
        deliver(action, null, requestCode, null, f)
    }

    /** Ends the request with its [result]; one that could not be sent (NOT_PROCESSED) with failure 410/76. */
    fun finish(token: Any?, request: ActionRequest, result: Any?) {
        if (request.state == RequestState.NOT_PROCESSED && result == null)
            complete(request, failure = RequestFailure(request = request.destination, code = 410, detailedCode = 76, failureMessage = "not connected"), immediate = true)
        else complete(request, result, null, RequestState.SUCCEEDED)
    }

    /** Ends a request whose result did not come, handing the action the [result] failure. */
    fun dispatchResult(request: ActionRequest?, callback: ((Request?) -> Unit)? = null, result: Any?, remove: Boolean) {
        val failure = RequestFailure.FACTORY.create(result, request)
        if (request != null) complete(request, failure = failure, immediate = true)
    }

    /** Completes the request with a failure at once. */
    fun complete(request: ActionRequest, failure: RequestFailure, immediate: Boolean) {
        complete(request, null, failure, if (failure.aborted) RequestState.ABORTED else RequestState.FAILED)
    }

    /**
     * Ends the request, if not ended yet: its record (keeping an end state it was already given,
     * such as ABORTED by an abort), then its action's callbacks on its handler.
     */
    fun complete(request: ActionRequest, value: Any?, failure: RequestFailure?, state: RequestState) {
        if (request.disposed) return
        val end = if (request.state.final) request.state else if (failure != null && failure.aborted) RequestState.ABORTED else state
        end(request, end, failure ?: value)
        handlerFor(request.action).runOn { deliver(request.action, request, request.code, value, failure) }
    }

    /** Records the end of the request with its [value] and takes it out of the pending ones. */
    private fun end(request: ActionRequest, state: RequestState, value: Any?) {
        finish(request, state).value = value
        request.disposed = true
        ongoing -= request
        synchronized(registry.lock.identity) { registry.store.requestsByKey.remove(request.key) }
    }

    /** Hands a result or failure to the action, then the request handler's final callback. */
    @Suppress("UNCHECKED_CAST")
    private fun deliver(action: Action<*>, request: ActionRequest?, requestCode: Long?, value: Any?, failure: RequestFailure?) {
        val handler = action as? RequestHandler ?: client.resolveHandler(action)
        try {
            if (failure != null) {
                if (failure.aborted && request != null) handler?.onAbort(request, true, failure)
                // A failure before any request (e.g. a missing privilege) still ends a suspend call.
                if (request == null && action is ContinuationAction<*>) action.onFailure(null, failure)
                else action.onFailure(this, request, failure)
            } else {
                (action as Action<Any?>).onSuccess(request!!, value)
            }
        } catch (e: FailureException) {
            notifyResult(request, value, e.failure as? RequestFailure ?: RequestFailure.FACTORY.create(e, request), true)
        } catch (e: Throwable) {
            logger.delegate.log(Log.ERROR, e, "Action raised throwable: %s -> %s", request, action)
        }
        handler?.onComplete(this, requestCode, request, failure ?: value)
        handler?.onFinal(this, requestCode, request, failure ?: value)
    }

    /**
     * Hands a chunk of a list to the action, then asks the app for the next chunk while the action
     * wants it; else the request ends. A request that has ended meanwhile (aborted) takes no chunk.
     */
    @Suppress("UNCHECKED_CAST")
    fun nextChunk(request: ActionRequest, list: ChunkedList<*>) {
        val action = request.action
        handlerFor(action).runOn {
            if (request.disposed) return@runOn
            try {
                (action as Action<Any?>).onSuccess(request, list)
            } catch (e: Throwable) {
                logger.delegate.log(Log.ERROR, e, "Action raised throwable: %s -> %s", request, action)
            }
            val chunk = list.chunk
            val wanted = when (action) {
                is ChunkedListAction<*> -> action.wantsChunk(chunk.chunk + 1, chunk)
                is ContinuationAction<*> -> action.continuation != null
                else -> true
            }
            if (wanted && !request.state.final) {
                request.destination = request.destination.withScope(ChunkDetails(chunk.chunk + 1, chunk.start + list.size, chunk.end, false, false))
                if (!requestQueue().submit(request, StartRequestCallback(request, StartRequestAction(request)))) {
                    complete(request, failure = RequestFailure(request = request.destination, code = 410, detailedCode = 76, failureMessage = "not connected"), immediate = true)
                }
            } else {
                val handler = action as? RequestHandler ?: client.resolveHandler(action)
                end(request, RequestState.SUCCEEDED, list)
                handler?.onFinal(this, request.code, request, list)
            }
        }
    }

    /** Whether the failure ends an abort: code 800, the client's own or the app's (its root cause). */
    private val RequestFailure.aborted: Boolean get() = FailureUtil.rootCause(this)?.code == 800

    /** Moves the request to the [state] and records it; returns the record. */
    fun updateState(request: ActionRequest, state: RequestState): RequestHandle<*> {
        request.state = state
        val record = RequestHandle(request.destination, request.code, state, request.processedAt?.let { System.currentTimeMillis() - it.time }, request.context.config, null)
        return updateCompleted(record)
    }

    fun updateCompleted(record: RequestHandle<*>): RequestHandle<*> {
        synchronized(registry.lock.identity) {
            registry.store.processedByKey[record.request.key] = record
        }
        return record
    }

    /** Applies an abort: tells the app and the request handler; true to clean up the request. */
    fun applyAbort(request: ActionRequest, failure: RequestFailure?, unknown: Boolean): Boolean {
        if (failure == null) return false
        requestQueue().abort(request, failure)
        return true
    }

    /** The records of requests that match. */
    val requestStore get() = this

    fun find(matcher: (RequestHandle<*>, Int) -> Boolean): List<RequestHandle<*>> =
        synchronized(registry.lock.identity) { registry.store.processedByKey.values.filterIndexed { i, it -> matcher(it, i) } }

    /** Moves a request on to a failure, as a step's callback does. */
    fun transition(request: ActionRequest, callback: Any?, failure: RequestFailure, unknown: Boolean) {
        finish(request, failure, unknown)
    }

    override val processing: Boolean get() = registry.processing

    override fun processed(): List<Processed> = registry.processed()

    override fun processed(name: String): Processed? = registry.processed(name)

    override fun requested(): List<Request> = registry.requested()

    override fun requested(name: String): Request? = registry.requested(name)

    override fun iterator(): Iterator<Processed> = registry.iterator()

    /**
     * Adapts a Java Consumer to a Kotlin function.
     */
    class ConsumerCallback(val consumer: Consumer<Request>) : (Request) -> Unit {

        override fun invoke(request: Request) {
            consumer.accept(request)
        }

    }

}
