package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.meta.Require

/**
 * Gets the key of the Renbeza app for the [type], to encrypt secrets on the POS server side.
 */
@Require(Privileges.CONFIG)
interface GetRenbezaKey : ConfigAction<RenbezaKey> {

    val type: RenbezaKeyType

    companion object Caller : Action.Caller
}
