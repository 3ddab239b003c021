package io.renbeza.client

import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import java.util.Currency
import java.util.Locale

/**
 * What the connected Renbeza app is and may do for this client.
 */
interface Capabilities : Output {

    val authenticated: Boolean?

    val locked: Boolean?

    val acquirer: Acquirer?

    val terminalId: String?

    val store: Store?

    val cancellationInterval: Long

    val privileges: Set<Privilege>

    val defaultScheme: Scheme?

    val compatibility: ClientCompatibility

    /**
     * The compatibility of each action type the Renbeza app takes.
     */
    val supportedActions: Map<Class<out Action<*>>, ClientCompatibility>

    /**
     * The descriptor of the Renbeza app.
     */
    val descriptor: Descriptor

    val supportedSchemes: Set<Scheme>

    val supportedCurrencies: Set<Currency>

    val supportedLocales: Set<Locale>

    /**
     * The supported application ids (AIDs) of cards, by AID.
     */
    val supportedApplicationIds: Map<String, Aid>

    fun contains(privilege: Privilege?): Boolean

    /**
     * Whether the action type is supported with a compatibility other than NONE.
     */
    fun contains(actionClass: Class<out Action<*>>?): Boolean

    fun get(schemeId: Int?): Scheme?

    fun get(schemeId: Int?, default: Scheme?): Scheme?

    fun get(appId: String?): Aid?

    fun get(appId: String?, default: Aid?): Aid?
}
