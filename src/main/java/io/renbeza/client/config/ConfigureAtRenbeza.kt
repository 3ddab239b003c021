package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Require

/**
 * Configures the Renbeza app for a store, the user choosing it there.
 */
@Require(Privileges.CONFIG_ADMIN_REMOTE)
interface ConfigureAtRenbeza : ConfigAction<Store>, MustRemainInBackground<Store>, ProcessingAction {

    companion object Caller : Action.Caller
}
