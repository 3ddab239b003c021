/*
 * Sends a list of tags once a request context is available and reports the outcome through
 * onResult. An error or a missing context reports false along with an exception. A context at or
 * above v2 sends the tags, and SendResultHandler reports the result later. Any other non-null
 * context reports null with no error.
 */
package app.client.request

import app.client.core.RequestFailure
import app.activity.tasks.ConfigKeys
import app.activity.tasks.PriorityLevels
import io.renbeza.client.Tier

class SendAction(
    private val onResult: (Boolean?, Exception?) -> Unit,
    private val tags: List<String>,
) : (RequestContext?, Exception?) -> Unit {

    override fun invoke(c: RequestContext?, e: Exception?) {
        when {
            // An incoming exception is passed through unchanged with false.
            e != null -> onResult(false, e)
            isAtLeast(c, v2, false) -> {
                if (c != null) {
                    c.send(
                        message = c.builderFor(PriorityLevels.level50).also {
                            // The tags go as an array payload on a builder at priority level50.
                            it.payload = tags.toTypedArray()
                        },
                        key = ConfigKeys.OBJECT_KEY,
                        send = SendResultHandler(this),
                    )
                }
            }
            // A context below v2 reports null for both the result and the error.
            c != null -> onResult(null, null)
            else -> onResult(
                false,
                RequestFailure(
                    failureCode = 480,
                    failureOffset = 97,
                    failureTier = Tier.LOCAL,
                    failureReason = "no connection"
                ).asFailureException(null)
            )
        }
    }
}
