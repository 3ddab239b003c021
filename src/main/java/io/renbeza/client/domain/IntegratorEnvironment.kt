package io.renbeza.client.domain

/**
 * The SDK the integrator's app is built with, and the app's id.
 */
sealed class IntegratorEnvironment {
    abstract val appId: String?

    class KotlinEnvironment(override val appId: String?, val appVersion: Int) : IntegratorEnvironment()

    class XamarinEnvironment(override val appId: String?) : IntegratorEnvironment()
}
