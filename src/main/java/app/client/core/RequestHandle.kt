/*
 * Handle for a request that can own an action posted to the main thread and a listener registered
 * on a ResumeTracker. release removes the posted action from the main handler and unregisters the
 * listener, optionally invoking it once with the tracker's current state. dispose does the same
 * after marking the handle disposed and dropping its value. Equality uses only the request,
 * descriptor key and state.
 */
package app.client.core

import app.bundle.message.Destination
import app.util.Describer
import app.util.Disposable
import app.util.describe
import io.renbeza.client.Action
import io.renbeza.client.RequestState
import java.util.Objects

class RequestHandle<A : Action<*>>(
    val request: Destination,
    val requestCode: Long?,
    val state: RequestState,
    val duration: Long?,
    val info: ActionDescriptor<out A>,
    var value: Any?
) : Disposable {

    var callback: ((Boolean?, Boolean, Boolean) -> Boolean)? = null

    var pendingAction: Runnable? = null

    override var disposed = false

    val requestId = request.name

    val createdAt = System.currentTimeMillis()

    fun release(tracker: ResumeTracker, stateCheck: Boolean) {
        if (pendingAction != null) {
            val action = pendingAction!!
            pendingAction = null
            // Removes queued callbacks and messages whose token is this action.
            MainThread.handler.removeCallbacksAndMessages(action)
        }
        if (callback != null) {
            val cb = callback!!
            // Each field is cleared before acting on it, so a second release finds nothing left to
            // undo.
            callback = null
            tracker.listeners -= cb
            if (stateCheck) {
                // The final notice passes the current state with the flags true and false.
                tracker.invokeListener(cb, tracker.currentState, true, false)
            }
        }
    }

    fun dispose(tracker: ResumeTracker, stateCheck: Boolean) {
        disposed = true
        value = null
        release(tracker, stateCheck)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RequestHandle<*>) return false
        if (this === other) return true
        return request == other.request
                && info.key == other.info.key
                && state == other.state
    }

    override fun hashCode() =
        Objects.hash(request, info.key, state)

    /**
     * The verbose form is used for final states other than SUCCEEDED, or for COMPLETED when the
     * value is a RequestFailure.
     */
    override fun toString() = describe(
        state, requestCode, request, null, info.key, createdAt, true.takeIf { callback != null },
        verbose = state.final && state !== RequestState.SUCCEEDED || state == RequestState.COMPLETED && value is RequestFailure
    )
}
