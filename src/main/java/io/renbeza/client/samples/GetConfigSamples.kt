/*
 * Sample that asks the Renbeza app for its capabilities and logs the result or the failure through
 * the client's logger.
 */
package io.renbeza.client.samples

import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.config.GetCapabilities

object GetConfigSamples {

    fun getCapabilitiesSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        val action = object : GetCapabilities {

            override fun onSuccess(request: Request, result: Capabilities) {
                // A null store logs as none.
                log("Got capabilities: %s -> authenticated: %s, store: %s", result.descriptor, result.authenticated, result.store ?: "none")
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(failure.asFailureException(request), "Could not get capabilities: %s", failure)
            }
        }
        // The request is only sent once this block calls process; the returned Boolean is false
        // when no request could be made.
        return client.configManager.requestFor(action, requestCode) { request ->
            request.process()
        }
    }
}
