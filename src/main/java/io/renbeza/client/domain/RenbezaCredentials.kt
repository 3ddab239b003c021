package io.renbeza.client.domain

/**
 * Credentials for logging in at Renbeza. An [unlockToken] unlocks a locked Renbeza.
 */
interface RenbezaCredentials {
    val unlockToken: CharArray?
}
