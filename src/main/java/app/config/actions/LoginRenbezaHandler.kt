/*
 * Wraps an ActionDelegate as a LoginRenbeza action with a Boolean result. Both flags are read from
 * the delegate once, at construction, and served through the interface properties. Credential
 * requests, failures and successes are forwarded to the delegate, and onCredentials packs the
 * state and key into one Pair.
 */
package app.config.actions

import android.util.Pair
import app.client.core.DelegatingActionHandler
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.RenbezaCredentials

class LoginRenbezaHandler(delegate: ActionDelegate) :
    DelegatingActionHandler<Boolean>(delegate), LoginRenbeza {

    @JvmField
    val processing: Boolean = delegate.processingUpdates

    /**
     * A missing first argument falls back to false, so the login is unforced unless the delegate
     * supplies true.
     */
    @JvmField
    val forced: Boolean = delegate.arg1(Boolean::class.java) ?: false

    override val processingUpdates get() = processing

    override val force get() = forced

    override fun onCredentials(
        request: Request,
        state: LoginRenbeza.State,
        key: RenbezaKey,
        callback: Action.Callback<RenbezaCredentials>
    ) = delegate.onCallback(request, Pair(state, key), "onCredentials", callback)

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) =
        delegate.onFailure(manager, request, failure)

    /**
     * Spelled out for the Boolean result, which Kotlin does not match with the Java base's
     * generic onSuccess.
     */
    override fun onSuccess(request: Request, result: Boolean) = delegate.onSuccess(request, result)
}
