package io.renbeza.client.domain

/**
 * A plain password; the client encrypts it with Renbeza's key before sending it.
 */
open class Password(val password: CharArray)
