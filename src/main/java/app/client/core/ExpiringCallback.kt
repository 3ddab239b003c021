package app.client.core

import app.util.Disposable
import app.bundle.message.Destination
import app.util.simpleNameOf
import app.util.time.relativeTo
import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.Tier

/**
 * Expiring callback wrapper.
 *
 * Ensures the callback is disposed after it has been invoked once. Disposes the callback automatically on expiry. All
 * invocations after the initial or expiry invocation will be dispatched as failures.
 */
internal open class ExpiringCallback<T : Any?> (
        val type: Class<out T>,
        val manager: Manager<*>,
        timeout: Long,
        val startTime: Long = System.currentTimeMillis(),
        val details: Destination,
        val handler: (ExpiringCallback<T>, Request, T?, RequestFailure?) -> Boolean
) : Action.Callback<T>, Disposable {

    /**
     * Expiry time.
     */
    private val expiry: Long = startTime + timeout

    /**
     * Whether this instance has been invoked yet.
     */
    private var invoked: Boolean = false

    /**
     * Returns `true` if this instance is disposed, `false` otherwise.
     *
     * A disposed instance will always dispatch a failure on invocation.
     */
    override val disposed: Boolean
        get() = synchronized(this) {
            // Expiry is strict: at exactly startTime + timeout the callback is still live. Once
            // invoked it stays disposed whatever the clock says.
            invoked || System.currentTimeMillis() > expiry
        }

    /**
     * Returns the expiry time.
     */
    override fun expires(): Long =
            expiry

    /**
     * Invokes this callback dispatching either the given object or a failure if the provided object is not
     * compatible or if this callback has expired or has previously been invoked.
     */
    override fun invoke(request: Request, value: T): Boolean {

        // Call once and capture state. Also conditionally stash state.
        val (expired, disposed) = synchronized(this) {
            (System.currentTimeMillis() > expiry) to invoked.also {
                // The previous flag is read and set to true under the same lock, so among
                // concurrent invocations only one sees disposed == false.
                invoked = true
            }
        }

        // Determine optional failure.
        val failure: RequestFailure? = when {

            // If expired notify callback through failure mechanism.
            expired && !disposed -> {
                // Expiry is reported only on the first invocation. Later calls report disposed
                // (reason 122), even when they are also past expiry.
                RequestFailure(code = 310, detailedCode = 123, flags = 91, failureMessage = "expired: $this - $value")
            }

            // If disposed notify callback through failure mechanism.
            disposed -> {
                RequestFailure(code = 310, detailedCode = 122, flags = 91, failureMessage = "disposed: $this - $value")
            }

            // If type mismatch notify callback through failure mechanism.
            value != null && !type.isInstance(value) -> {
                // A null object passes this check. A mismatched first call still consumes the
                // callback, because invoked was already set above.
                RequestFailure(code = 310, detailedCode = 108, flags = 90, failureMessage = "illegal callback type: $value")
            }

            // All good carry on.
            else -> null
        }

        // Dispatch the object.
        return handler(this, request, value as? T, failure)
    }

    /**
     * Invokes this callback dispatching a failure with the given code and tier, described by the given object.
     */
    fun dispatch(request: Request, code: Int, reason: Any, tier: Tier): Boolean {

        // Dispatch the failure.
        val failure = RequestFailure(code = code, detailedCode = 175, flags = 91, origin = tier, failureMessage = reason.toString())

        // Dispatch the object.
        return handler(this, request, null, failure)
    }

    /**
     * Returns a description of this instance.
     */
    override fun toString() = this.simpleNameOf(details, expiry.relativeTo())
}
