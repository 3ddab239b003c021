package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Require

/**
 * Gets the stores the Renbeza app can be configured for; the list comes in chunks.
 */
@Require(Privileges.CONFIG_ADMIN_REMOTE)
interface GetStores : ConfigAction<List<Store>> {

    companion object Caller : Action.Caller
}
