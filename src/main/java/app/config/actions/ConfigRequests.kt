package app.config.actions

import app.client.core.RequestManager
import app.client.core.ContinuationAction
import app.client.core.RequestAwaiter
import io.renbeza.client.RequestOptions
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager

/**
 * The action must be both a ContinuationAction and a ConfigAction. options is noinline because it
 * is passed on to requestAndAwait.
 */
internal suspend inline fun <A, R> awaitAction(
    manager: ConfigManager,
    timeout: Long?,
    action: A,
    noinline options: ((RequestOptions) -> Unit)?
) where A : ContinuationAction<R>, A : ConfigAction<R> = RequestAwaiter.requestAndAwait(
    manager as RequestManager<ConfigAction<*>>,
    action,
    timeout,
    options
)
