package io.renbeza.client.config

import io.renbeza.client.Manager
import io.renbeza.client.domain.RenbezaCredentials

interface ConfigManager : Manager<ConfigAction<*>> {

    /**
     * Overwrites the secrets of the [credentials], so they cannot be used after this.
     */
    fun clobber(credentials: RenbezaCredentials)
}
