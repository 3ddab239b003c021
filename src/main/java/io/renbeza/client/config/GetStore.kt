package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Require

/**
 * Gets the store the Renbeza app is configured for.
 */
@Require(Privileges.CONFIG)
interface GetStore : ConfigAction<Store> {

    companion object Caller : Action.Caller
}
