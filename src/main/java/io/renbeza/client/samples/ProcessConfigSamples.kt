/*
 * Samples of the two configuration actions that talk back during processing: logging in with given
 * credentials and choosing a store by name. Each builds an anonymous action, answers the app's
 * callback with a value or aborts it with the POS app code, logs success or failure, and sends it
 * through the config manager, returning false when no request could be made.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.RenbezaKey
import io.renbeza.client.Request
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store

object ProcessConfigSamples {

    /**
     * Logs in with the [credentials]; any other state than entering credentials aborts the login.
     */
    fun loginRenbezaSample(client: Client, credentials: RenbezaCredentials, requestCode: Long? = null): Boolean {
        val log = client.log
        val login = object : LoginRenbeza {

            override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>) {
                log("Credentials asked: %s -> %s", state, key)
                // Only ENTER_CREDENTIALS is answered; INVALID_CREDENTIALS or RENBEZA_LOCKED aborts
                // with the state in the reason instead of sending the same credentials again.
                if (state == LoginRenbeza.State.ENTER_CREDENTIALS) {
                    callback(request, credentials)
                } else {
                    callback.abort(request, POS_APP_ABORT_CODE, "$POS_APP_ABORT_REASON: $state")
                }
            }

            override fun onSuccess(request: Request, result: Boolean) {
                log("Logged in: %s", result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(failure.asFailureException(request), "Could not log in: %s", failure)
            }
        }
        return client.configManager.requestFor(login, requestCode) { request ->
            request.process()
        }
    }

    /**
     * Configures the store named [storeName] among those offered, a random one if "RANDOM".
     */
    fun configureRenbezaSample(client: Client, storeName: String = "RANDOM", requestCode: Long? = null): Boolean {
        val log = client.log
        val configure = object : ConfigureRenbeza {

            override fun onStore(request: Request, stores: List<Store>, callback: Action.Callback<Store>) {
                // RANDOM picks any offered store; otherwise the first with an exactly equal name
                // wins, e.g. name Main with two stores named Main picks the first. An empty list
                // gives null in both cases.
                val store = if (storeName == "RANDOM") stores.randomOrNull() else stores.firstOrNull { it.name == storeName }
                log("Stores offered: %d, chosen: %s", stores.size, store ?: "none")
                if (store != null) {
                    callback(request, store)
                } else {
                    // The abort reason names the missing store, so the failure shows what was
                    // asked for.
                    callback.abort(request, POS_APP_ABORT_CODE, "$POS_APP_ABORT_REASON: no store $storeName")
                }
            }

            override fun onSuccess(request: Request, result: Store) {
                log("Configured store: %s", result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                log(failure.asFailureException(request), "Could not configure store: %s", failure)
            }
        }
        return client.configManager.requestFor(configure, requestCode) { request ->
            request.process()
        }
    }
}
