package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.meta.Require

/**
 * Brings the Renbeza app to the foreground.
 */
@Require(Privileges.CONFIG)
interface LaunchRenbeza : ConfigAction<Boolean> {

    companion object Caller : Action.Caller
}
