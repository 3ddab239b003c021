package app.config.actions

import app.client.core.CallbackDispatcher
import app.client.core.ContinuationAction
import app.client.core.LockedAction
import app.client.core.RequestAwaiter
import io.renbeza.client.RequestOptions
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager

/**
 * This throws ClassCastException if the ConfigManager is not a CallbackDispatcher.
 */
internal inline fun ConfigManager.configRequest(
    newTimeout: Long?,
    requestsDeliveries: Boolean,
    action: LockedAction,
    startingAt: Long = 30_000L,
    setup: (RequestOptions.() -> Unit)? = null
) = (this as CallbackDispatcher).newRequest(
    action,
    newTimeout,
    requestsDeliveries,
    startingAt,
    setup
)

/**
 * The action must be both a ContinuationAction and a ConfigAction. setup is noinline because it is
 * passed on to requestAndAwait.
 */
internal suspend inline fun <A, R : Any> ConfigManager.awaitAction(
    timeout: Long?,
    action: A,
    noinline setup: RequestOptions.() -> Unit
) where A : ContinuationAction<R>, A : ConfigAction<R> = RequestAwaiter.requestAndAwait(
    this as CallbackDispatcher,
    action,
    timeout,
    setup
)
