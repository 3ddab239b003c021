/*
 * Holds the outcome of a finished request and exposes its identity, timing and state through the
 * Processed interface. It renders itself as JSON, a descriptive string, a short id-and-state
 * string or a bundle. Identity comes from the Destination: requestId is its name and name is its
 * key. Cancellability depends on an optional predicate that is dropped the first time it answers
 * false, and immutable() is simply its negation. Equality and hashing use the id, request code,
 * state, completion time and action class, but not duration or the predicate.
 */
package app.client.core

import app.bundle.message.Destination
import app.component.resolve.BundleBuilder
import app.util.Describer
import app.util.Named
import io.renbeza.client.Action
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Processed
import io.renbeza.client.RequestState
import java.util.Date
import java.util.Objects
import kotlin.LazyThreadSafetyMode.PUBLICATION

class ProcessedRequest<A : Action<*>>(
    val request: Destination,
    override val requestCode: Long?,
    override val completed: Long,
    override val duration: Long?,
    override val state: RequestState,
    override val action: Class<out A>,
    var cancelCheck: ((ProcessedRequest<out A>) -> Boolean)?
) : Processed, Named {

    override val requestId = request.name

    override val name = request.key

    /**
     * Built once, on first JSON or bundle output, from the completion time in epoch milliseconds.
     */
    private val completedDate by lazy(PUBLICATION) { Date(completed) }

    override val cancellable: Boolean
        get() {
            if (cancelCheck != null) {
                // A false answer clears the predicate, so every later read returns false without
                // calling it. A true answer is not kept, and the predicate is asked again next
                // time.
                if (!cancelCheck!!(this)) {
                    cancelCheck = null
                } else {
                    return true
                }
            }
            return false
        }

    override fun immutable() = !cancellable

    override fun toString() = formatter.format(this)

    override fun equals(other: Any?): Boolean {
        if (other !is ProcessedRequest<*>) return false
        if (other === this) return true
        // State is compared by identity, so two records match only when they hold the same state
        // instance.
        return requestId == other.requestId
                && requestCode == other.requestCode
                && state === other.state
                && completed == other.completed
                && action == other.action
    }

    override fun hashCode() =
        Objects.hash(completed, requestCode, requestId, state, action)

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, detail: Int?, text: String?): T = when (type) {
        // Any other output type goes to parseOutput with this record, detail and text unchanged.
        OutputTypes.JSON -> toJson() as T
        OutputTypes.STRING -> formatter.format(this) as T
        OutputTypes.SHORT_STRING -> "$requestId:$state" as T
        OutputTypes.BUNDLE -> toBundle() as T
        else -> parseOutput(type, this, detail, text)
    }

    private fun toJson() = StringBuilder()
        .jsonField("requestId", requestId, "{")
        .jsonField("requestCode", requestCode)
        .jsonField("completed", completedDate)
        .jsonField("duration", duration)
        .jsonField("state", state)
        .jsonField("action", action)
        .jsonField("cancellable", cancellable)
        .append('}')
        .toString()

    private fun toBundle() = BundleBuilder()
        .putValue("requestId", requestId)
        .putValue("requestCode", requestCode)
        .putValue("completed", completedDate)
        .putValue("duration", duration)
        .putValue("state", state)
        .putValue("action", action)
        .putValue("cancellable", cancellable)
        .bundle

    private class ProcessedFormatter {
        /**
         * The verbose form is used only for final states other than SUCCEEDED.
         */
        fun format(s: Processed) = Describer.describe(
            s, "Processed",
            null, s.requestCode, s.requestId, s.state, s.duration, s.cancellable,
            verbose = s.state.final && s.state !== RequestState.SUCCEEDED
        )
    }

    private companion object {
        /**
         * The formatter holds no state, so a single instance serves all records.
         */
        val formatter = ProcessedFormatter()
    }
}
