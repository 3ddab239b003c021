package io.renbeza.client.domain

import app.util.Randoms
import java.io.Closeable

/**
 * The integrator of the app: its id, its merchant, its secret as [credentials] (one Int a char)
 * and its [environment]. Closing it overwrites the credentials.
 */
data class Integrator(
    val id: String,
    val merchant: String,
    val credentials: IntArray,
    val environment: IntegratorEnvironment
) : Closeable {

    constructor(id: String, merchant: String, secret: CharArray, environment: IntegratorEnvironment) :
            this(id, merchant, IntArray(secret.size) { secret[it].code }, environment)

    override fun close() {
        Randoms.fillInts(credentials)
    }
}
