package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.Require

/**
 * Logs in to the Renbeza app with credentials the app gives through [onCredentials].
 */
@Require(Privileges.CONFIG)
interface LoginRenbeza : ConfigAction<Boolean>, ProcessingAction {

    /**
     * The state of the login when credentials are asked for.
     */
    enum class State {
        ENTER_CREDENTIALS,
        INVALID_CREDENTIALS,
        RENBEZA_LOCKED
    }

    /**
     * Whether to log in even when logged in.
     */
    @JvmDefault
    val force: Boolean
        get() = false

    /**
     * Asks for the credentials in the [state]; a password may be encrypted with the [key]. The
     * answer goes to the [callback].
     */
    fun onCredentials(request: Request, state: State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>)

    companion object Caller : Action.Caller
}
