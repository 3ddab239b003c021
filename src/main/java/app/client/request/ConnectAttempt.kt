package app.client.request

import app.client.core.ActionContext
import app.client.core.ActionRequest

/**
 * One attempt to obtain a request for an action from the app; [retry] marks a second attempt.
 */
internal class ConnectAttempt(
    val context: RequestContext,
    val callback: (ActionRequest?, Any?) -> Unit,
    val actionContext: ActionContext<*>,
    val retry: Boolean,
    val code: Long?
)
