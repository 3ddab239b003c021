package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.meta.Require

/**
 * Checks the runtime of the Renbeza app. The result lists the invalid runtime traits, none if all
 * are valid; it comes in chunks.
 */
@Require(Privileges.CONFIG)
interface GetRuntime : ConfigAction<List<String>> {

    companion object Caller : Action.Caller
}
