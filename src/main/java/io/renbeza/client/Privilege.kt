package io.renbeza.client

/**
 * A privilege of the Renbeza app user, one of [Privileges] or one this client does not know.
 */
interface Privilege
