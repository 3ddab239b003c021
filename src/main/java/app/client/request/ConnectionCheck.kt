/*
 * Runs as a callback after a probe step finishes and decides whether the captured session is
 * retried, ignored or failed. Only the session the outer object still holds as current can be
 * retried or failed.
 */
package app.client.request

import app.util.Named
import io.renbeza.client.FailureException

class ConnectionCheck(
    val finder: Named,
    requestId: String?,
    val step: ConnectionProbe.Step,
    val id: Any?,
    val failure: FailureException?,
) : () -> Unit {

    override fun invoke() {
        when {
            // A closed outer object or a disposed connection makes the outcome moot, so nothing
            // happens.
            step.capturedF.session.outer.closed || step.capturedF.session.outer.connection.disposed -> Unit
            // A session replaced by a newer one is stale and is ignored.
            step.capturedF.session !== step.capturedF.session.outer.current -> Unit
            // A matching id retries even after a failure unless the request is fail-fast; for
            // example, attempt 2 is retried as attempt 3 under the same limit.
            step.capturedE.element == id && (failure == null
                    || !step.capturedF.session.outer.connection.request.failFast) -> step.capturedF.session.outer.retry(
                step.capturedF.session.attempt + 1,
                step.capturedF.session.outer.limit,
            )
            else -> step.capturedF.session.outer.connection.fail(
                490,
                80,
                "connection invalid: ${step.capturedE.element} != ${id ?: failure}",
                false,
            )
        }
    }
}
