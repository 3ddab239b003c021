package io.renbeza.client

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import io.renbeza.client.domain.Integrator

/**
 * The options a client is created with. Open, so that an app can override single options or make
 * the options object its own [RequestHandler], [FailureHandler] or [ConnectionHandler].
 *
 * @param context any context of the app; only its application context is kept
 * @param activityToResume the activity to bring back after a request, else the current one
 * @param handler the handler that client callbacks run on, a new one if null
 * @param stickiness see [ClientStickiness]
 * @param resumed whether the app counts as resumed until the first life cycle event
 * @param resumedDeadline the time allowed to resume the app after a request
 * @param compatibility the compatibility requests ask for, [ClientCompatibility.FULL] if null
 */
open class ClientOptions(
    context: Context?,
    open val integrator: Integrator,
    open val activityToResume: ComponentName? = null,
    open val handler: Handler? = null,
    open val logOptions: LogOptions? = null,
    open val failureHandler: FailureHandler? = null,
    open val requestHandler: RequestHandler? = null,
    open val connectionHandler: ConnectionHandler? = null,
    open val stickiness: ClientStickiness? = null,
    open val resumed: Boolean? = null,
    open val resumedDeadline: Long? = null,
    open val compatibility: ClientCompatibility? = null
) {

    private val applicationContext: Context? = context?.applicationContext

    /**
     * Throws if the options were made without a context.
     */
    val application: Application
        get() = applicationContext as Application

    /**
     * A plain copy with the given [logOptions] and [handler]. Options that are themselves a handler
     * stay that handler in the copy.
     */
    fun copy(logOptions: LogOptions? = this.logOptions, handler: Handler? = this.handler): ClientOptions {
        return ClientOptions(
            applicationContext,
            integrator,
            activityToResume,
            handler,
            logOptions,
            failureHandler ?: this as? FailureHandler,
            requestHandler ?: this as? RequestHandler,
            connectionHandler ?: this as? ConnectionHandler,
            stickiness,
            resumed,
            resumedDeadline,
            compatibility
        )
    }
}
