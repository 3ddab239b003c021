/*
 * Shows how a POS client queries Renbeza configuration: each suspend sample calls one config
 * operation with the client's configManager and writes the result through client.log. Every sample
 * catches FailureException and logs it, so a failed call ends that sample quietly instead of
 * throwing to the caller. The samples share only the passed Client and need no particular call
 * order. getRuntimeSample also reads capabilities cached on clientManager, which it treats as
 * possibly null.
 */
package io.renbeza.client.samples

import io.renbeza.client.Capabilities
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.Client
import io.renbeza.client.Descriptor
import io.renbeza.client.FailureException
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.config.call
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.Store
import io.renbeza.client.transaction.PaymentTransaction

object GetConfigCallSuspendSamples {

    suspend fun getCapabilitiesSample(client: Client) {
        val log = client.log
        try {

            // Suspends until Renbeza answers. A failure skips all the logging below and goes to
            // the catch block.
            val capabilities: Capabilities = GetCapabilities.call(client.configManager)
            val renbeza: Descriptor = capabilities.descriptor
            // The POS descriptor comes from the local client manager, so no call to Renbeza is
            // made for it.
            val pos: Descriptor = client.clientManager.descriptor

            log("Renbeza app id:             %s", renbeza.appId)
            log("Renbeza app version:        %s", renbeza.app)
            log("Renbeza sdk version:        %s", renbeza.sdk)

            log("POS app version:            %s", pos.app)
            log("POS sdk version:            %s", pos.sdk)

            log("Renbeza descriptor:         %s", renbeza)
            log("Renbeza compatibility:      %s", capabilities.compatibility)
            log("Renbeza authenticated:      %s", capabilities.authenticated)
            log("Renbeza locked:             %s", capabilities.locked)
            log("Configured terminal:        %s", capabilities.terminalId ?: "none")
            log("Configured store:           %s", capabilities.store ?: "none")
            log("Privileges:                 %s", capabilities.privileges)
            // The map is keyed by action class. Each entry is shown as simpleName=value, and the
            // list is sorted so the log order stays the same whatever the map's iteration order.
            log("Supported actions:          %s", capabilities.supportedActions.entries.map { "${it.key.simpleName}=${it.value}" }.sorted())
            // contains asks only whether the action is supported. The three lines after it read
            // the map value instead, which is null for an action missing from the map.
            log("Supports local login:       %s", capabilities.contains(LoginRenbeza::class.java))
            log("Supports local config:      %s", capabilities.contains(ConfigureRenbeza::class.java))
            log("Supports payment:           %s", capabilities.contains(PaymentTransaction::class.java))
            log("Compatibility local login:  %s", capabilities.supportedActions[LoginRenbeza::class.java])
            log("Compatibility local config: %s", capabilities.supportedActions[ConfigureRenbeza::class.java])
            log("Compatibility payment:      %s", capabilities.supportedActions[PaymentTransaction::class.java])
            log("Supported application ids:  %s", capabilities.supportedApplicationIds.values)
            log("Supported locales:          %s", capabilities.supportedLocales)
            log("Supported currencies:       %s", capabilities.supportedCurrencies)
            log("Supported schemes:          %s", capabilities.supportedSchemes)
            log("Default scheme:             %s", capabilities.defaultScheme ?: "none")
            log("Cancellation interval:      %s", capabilities.cancellationInterval)

            // These derived lists come from CapabilitiesUtil working on the same capabilities
            // object, not from another call to Renbeza.
            log("Supported countries:        %s", CapabilitiesUtil.supportedCountries(capabilities))
            log("Supported languages:        %s", CapabilitiesUtil.supportedLanguages(capabilities))
            log("All application ids:        %s", CapabilitiesUtil.cardApplicationIds(capabilities))
            log("All card names:             %s", CapabilitiesUtil.cardNames(capabilities))
            log("All card schemes:           %s", CapabilitiesUtil.cardSchemes(capabilities))

        } catch (e: FailureException) {
            log(e, "Could not get capabilities")
        }
    }

    suspend fun getRuntimeSample(client: Client) {
        val log = client.log
        try {

            val traits = GetRuntime.call(client.configManager)
            // An empty list means no runtime trait failed. For example, two bad traits log "Got 2
            // invalid runtime trait(s)" with the list.
            if (traits.isEmpty()) {
                log("All runtime traits valid")
                val capabilities = client.clientManager.capabilities
                // If clientManager holds no capabilities, the safe call makes store null. That
                // case takes the not-ready branch, the same as a missing store.
                val store = capabilities?.store
                if (store == null) {
                    log("Renbeza has no configured store, not ready to process transactions", store)
                } else {
                    log("Renbeza ready to process transactions in: %s", store)
                }
            } else {
                log("Got %d invalid runtime trait(s): %s", traits.size, traits)
            }

        } catch (e: FailureException) {
            log(e, "Could not get runtime")
        }
    }

    /**
     * Callers that pass no type get RenbezaKeyTypes.PASSWORD.
     */
    suspend fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD) {
        val log = client.log
        try {

            val key = GetRenbezaKey.call(client.configManager, type)
            // In Formatter syntax, %tT prints the expiry as hours:minutes:seconds and %<tL reuses
            // that same argument for milliseconds. An expiry at 14:05:09.123 would print as
            // 14:05:09.123.
            log("Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s", key.type, key.name, key.expires, key)

        } catch (e: FailureException) {
            log(e, "Could not get Renbeza key")
        }
    }

    suspend fun getStoreSample(client: Client) {
        val log = client.log
        try {

            // GetStore returns null rather than throwing when no store is configured, so the null
            // check separates that case from a failure.
            val store = GetStore.call(client.configManager)
            if (store == null) {
                log("No configured store")
            } else {
                log("Got configured store: %s", store)
            }

        } catch (e: FailureException) {
            log(e, "Could not get configured store")
        }
    }

    suspend fun getStoresSample(client: Client) {
        val log = client.log
        try {

            val stores: List<Store> = GetStores.call(client.configManager)
            val count = stores.size

            // An empty list is logged as its own message instead of printing an empty list with a
            // zero count.
            if (count == 0) {
                log("No stores")
            } else {
                log("Got %d store(s): %s", count, stores)
            }

        } catch (e: FailureException) {
            // Failures from GetStores are caught here, so "No stores" always means an empty result
            // and never a failed call.
            log(e, "Could not get stores")
        }
    }
}
