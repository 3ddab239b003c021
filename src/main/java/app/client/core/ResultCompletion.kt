package app.client.core

import android.util.Log
import app.util.Named
import io.renbeza.client.RequestState

/**
 * Completes a request with the given result or fallback, returning the completion mode and the completed value.
 */
internal class ResultCompletion(
    private val scope: Named,
    name: String,
    private val owner: RequestManager,
    private val request: ClientRequest,
    private val tag: String,
    private val result: Any?,
    private val fallback: Any?,
    private val resultMapper: ResumeTracker
) : () -> Pair<Int, Any?> {

    /**
     * Returns (mode, value). Mode 0 is a chunked failure or an ignored result, 1 completes
     * immediately, 2 is the default, and 3 is delayed with a suspend listener.
     */
    override fun invoke(): Pair<Int, Any?> {

        // Shorthand.
        val logger = owner.logger

        // If the request is already final, ignore.
        if (request.state.final) {

            logger?.delegate?.warnAt(5, "Request already final, ignoring result: '%s' -> %s: %s", tag, request, result ?:  fallback)
            // An already final request is never passed to owner.complete. The caller gets mode 0
            // with a null value.
            return 0 to null
        }

        // Determine request state, value and whether a chunked failure is completed.
        val state: RequestState
        val value: Any?
        val chunkedFailure: Boolean

        // Lookup last result.
        val lastResult = owner.requests.store.map[request.requestId]

        // Determine last state and use last result if possible.
        if (lastResult != null && lastResult.state == RequestState.COMPLETED) {

            // Determine result value.
            val lastValue = lastResult.value

            // Check if result is failure (failure must not be overridden by success).
            if (lastValue is FailureResult) {

                // Log and continue.
                if (logger != null && logger.delegate.isLevelEnabled(Log.DEBUG)) {

                    // Check if error.
                    val (onlySame: Boolean, failure: Throwable?) = when {

                        // If same failure, then OK.
                        lastValue.isSameFailure(result) -> {

                            true to null
                        }

                        // Use argument failure to stay in context.
                        result is Throwable -> {

                            false to result
                        }

                        // If request is chunked we need to produce the error.
                        request.chunked -> {

                            // When the result is not a Throwable, a chunked request logs an
                            // exception built from the stored failure instead.
                            false to lastValue.asFailureException(null)
                        }

                        // Else just skip the error.
                        else -> {

                            false to null
                        }
                    }

                    // Select appropriate formatter and generate message.
                    val message = if (onlySame) {

                        logger.delegate.formatMessage("Request already failed: '%s' -> %s: %s", tag, request, lastValue)
                    }
                    else {

                        logger.delegate.formatError(failure, "Request already failed, ignoring failure: '%s' -> %s: %s -> %s", tag, request, result, lastValue)
                    }

                    // Log message.
                    message?.let {

                        logger.delegate.logTo(logger.delegate.tag, Log.DEBUG, it)
                    }
                }

                // Store failed state.
                state = FAILED_STATE
                // A stored COMPLETED failure wins over this result, so a failure never turns into
                // a success. The branches above only choose what to log.
                value = lastValue
                // Only chunked requests get mode 0 here. Other requests continue into the delay
                // logic below.
                chunkedFailure = request.chunked
            }
            else {

                // Correct value.
                value = lastValue ?: fallback

                // Log and continue.
                if (logger != null && result != null && logger.delegate.isLevelEnabled(Log.DEBUG)) {

                    // Create error for the result.
                    val failure = result.toThrowable()

                    // Format and log the message.
                    logger.delegate.formatError(failure, "Request already completed, ignoring failure: '%s' -> %s: %s -> %s", tag, request, result, value)?.let {

                        logger.delegate.logTo(logger.delegate.tag, Log.DEBUG, it)
                    }
                }

                // Store completed state.
                state = RequestState.SUCCEEDED
                // The stored success is kept and this result is only logged. The value is the
                // stored one, or the fallback if that is null.
                chunkedFailure = false
            }
        }
        else {

            // Determine request state.
            state = if (result == null) RequestState.SUCCEEDED else RequestState.FAILED

            // Determine result as either fallback or result value.
            value = fallback ?: result
            // A null result means success. The fallback takes priority over the result as the
            // value, even when the state is FAILED.
            chunkedFailure = false
        }

        // Determine delay deadline from the request options.
        val options = request.options
        // A null delay becomes 0, which means no deadline. It is read under the options lock.
        val deadline: Long = synchronized(options) { options.delay } ?: 0L

        // Determine completion mode: 0 for chunked failures, 1 without delay, 3 when delayed, else 2.
        var mode = 2
        if (chunkedFailure) {

            mode = 0
        }
        else if (tag == "B") {

            // Check non-forwarded source.
            if (request.source.origin !is ForwardedSource) {

                // Check if delaying is enabled.
                if (owner.context().settings.current()?.suspension?.enabled() == true) {

                    // Grab client manager.
                    val imp = owner.clientManagerHolder.clientManager

                    // Check if another request has reached max. unresumed
                    val atMax = imp.requestQueue.scan { r: RequestEntry, count: Int ->

                        // Check if valid.
                        when {

                            // No delay if max. unresumed has been reached.
                            count >= 24 -> 2

                            // Request is not final and suspended and not the same request: delay.
                            !r.state.final && r.flags.suspended && r.key != request.key -> 3

                            // Normal delay.
                            else -> 0
                        }

                    }.firstOrNull()

                    // Any non-null element from the scan keeps mode 2. Only a null result lets
                    // resumability decide below.
                    if (atMax == null) {

                        if (request.resumable()) {

                            // Delay only with a deadline.
                            if (deadline != 0L) {
                                // A resumable request without a deadline stays in mode 2.
                                mode = 3
                            }
                        }
                        else {

                            // A non-resumable request is never delayed.
                            mode = 1
                        }
                    }
                }
                else {

                    // Settings or suspension being null counts as disabled, since only an explicit
                    // true enables delaying.
                    mode = 1
                }
            }
        }
        else {

            // Only tag "B" can be delayed. Every other tag completes immediately.
            mode = 1
        }

        // Determine suspend listener.
        val l: ((Boolean?, Boolean, Boolean) -> Boolean)? = when {

            // If delay granted, provide suspend listener.
            mode >= 3 -> { failure: Boolean?, forced: Boolean, _: Boolean ->

                // Check delay state.
                when {

                    // Any pending delay does not generate messages.
                    request.pending -> {

                        // While the request is pending, the listener returns true without logging
                        // or completing.
                        true
                    }

                    // If failure/synthetic or forced, complete the delayed result.
                    failure != false || forced -> {

                        // Generate delay completed message.
                        if (logger != null && logger.isLevelEnabled(Log.INFO)) {

                            logger.formatMessage(
                                    "Delayed result %s: '%s' -> %s: %s",
                                    if (forced) "forced" else "ready", resultMapper.stateName(failure), request, owner)?.let {

                                logger.logTo(logger.tag, Log.INFO, it)
                            }
                        }

                        // Complete delayed result.
                        owner.completeDelayed(request, value, fallback, result, request.resumable())

                        // This branch is reached when the failure flag is null or true, or when
                        // forced. Only an unforced false falls through to the not-ready branch.
                        true
                    }

                    else -> {

                        // Generate delay pending message.
                        if (logger != null && logger.isLevelEnabled(Log.VERBOSE)) {

                            logger.formatMessage(
                                    "Delayed result not ready: '%s' -> %s: %s",
                                    resultMapper.stateName(failure), request, owner)?.let {

                                logger.logTo(logger.tag, Log.VERBOSE, it)
                            }
                        }

                        false
                    }
                }
            }

            else -> {

                // No suspend listener.
                null
            }
        }

        // Synchronously apply changes and delay deadline.
        owner.complete(request, state, l, deadline)

        // In mode 3 the value is still returned, but completeDelayed runs later from the listener.
        return mode to value
    }

    private companion object {

        private val FAILED_STATE = RequestState.FAILED
    }
}
