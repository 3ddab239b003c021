package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Require

/**
 * Configures the Renbeza app for the store chosen through [onStore].
 */
@Require(Privileges.CONFIG_ADMIN)
interface ConfigureRenbeza : ConfigAction<Store>, ProcessingAction {

    /**
     * Asks to choose one of the [stores]; the answer goes to the [callback].
     */
    fun onStore(request: Request, stores: List<Store>, callback: Action.Callback<Store>)

    companion object Caller : Action.Caller
}
