package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.meta.Require

/**
 * Logs in to the Renbeza app, the user entering the credentials there.
 */
@Require(Privileges.CONFIG)
interface LoginAtRenbeza : ConfigAction<Boolean>, MustRemainInBackground<Boolean>, ProcessingAction {

    /**
     * Whether to log in even when logged in.
     */
    @JvmDefault
    val force: Boolean
        get() = false

    companion object Caller : Action.Caller
}
