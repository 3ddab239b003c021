/*
 * Action that reads the capabilities of the Renbeza app, needing only the CONFIG privilege.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.Privileges
import io.renbeza.client.meta.Require

@Require(Privileges.CONFIG)
interface GetCapabilities : ConfigAction<Capabilities> {

    companion object Caller : Action.Caller
}
