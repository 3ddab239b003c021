/*
 * Describes what a connected client SDK supports: privileges, schemes, locales, currencies,
 * application ids and a compatibility level per action class. All of this is fixed at
 * construction. Input collections are copied into ordered sets or a map, and the action table is
 * derived from the SDK's protocol version compared against ProtocolVersions thresholds. Lookups by
 * scheme id or application id read those copies. The text and JSON renderings are built lazily
 * once and cached, while the short string and the bundle are rebuilt on each toOutput call.
 */
package app.client.core

import app.domain.CachedAcquirer
import app.domain.StoreImpl
import app.util.Describer
import app.component.resolve.BundleBuilder
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Descriptor
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Privilege
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Scheme
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.Currency
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale

class CapabilitiesImpl(

    val id: String,
    private val sdk: SdkInfo,
    override val authenticated: Boolean?,
    override val locked: Boolean?,
    override val acquirer: CachedAcquirer?,
    override val terminalId: String?,
    override val store: StoreImpl?,
    override val cancellationInterval: Long,
    val flags: Int,

    collection: Collection<Privilege>,
    aidList: Collection<Aid>,
    scheme: Scheme?,
    schemeList: Collection<Scheme>,
    localeList: Collection<Locale>,
    currencyList: Collection<Currency>,

) : Capabilities {

    /**
     * Each input collection is copied into a LinkedHashSet, which drops duplicates and keeps
     * first-seen order, so later changes to the caller's collections do not show here.
     */
    override val privileges: Set<Privilege> = LinkedHashSet(collection)
    val schemes: Set<Scheme> = LinkedHashSet(schemeList)
    val locales: Set<Locale> = LinkedHashSet(localeList)
    val currencies: Set<Currency> = LinkedHashSet(currencyList)
    /**
     * For duplicate aid strings, associateBy keeps the last Aid. Keys stay exactly as given, while
     * get(appId) uppercases its argument with Locale.US before the lookup.
     */
    val applicationIds: Map<String, Aid> = aidList.associateBy { it.aid }

    /**
     * A default scheme that is not in schemeList becomes null, and a null scheme stays null.
     */
    override val defaultScheme: Scheme? = scheme.takeIf { schemes.contains(it) }

    /**
     * A protocol version at or above current gives FULL, and any lower version gives PARTIAL. This
     * value feeds most entries of supportedActions.
     */
    override val compatibility: ClientCompatibility = if (sdk.protocolVersion >= ProtocolVersions.current) {
        ClientCompatibility.FULL
    } else {
        ClientCompatibility.PARTIAL
    }

    /**
     * Transaction and lookup actions take the overall compatibility, and GetBatches and
     * CancellationTransaction are always FULL. Configuration actions need the legacy version, and
     * client configuration actions need the current one. For example, a version at or above legacy
     * but below current gives PaymentTransaction PARTIAL, GetRuntime FULL, GetStore PARTIAL and
     * LoginRenbeza NONE.
     */
    override val supportedActions: Map<Class<out Action<*>>, ClientCompatibility> = LinkedHashMap<Class<out Action<*>>, ClientCompatibility>().apply {

        this[PaymentTransaction::class.java] = compatibility
        this[LoyaltyTransaction::class.java] = compatibility
        this[RefundTransaction::class.java] = compatibility
        this[GetTransaction::class.java] = compatibility
        this[GetTransactions::class.java] = compatibility
        this[GetReceipt::class.java] = compatibility
        this[GetBatches::class.java] = ClientCompatibility.FULL
        this[CancellationTransaction::class.java] = ClientCompatibility.FULL

        val configuration = if (sdk.protocolVersion >= ProtocolVersions.legacy) {
            ClientCompatibility.FULL
        } else {
            ClientCompatibility.NONE
        }

        this[GetRuntime::class.java] = configuration
        this[LaunchRenbeza::class.java] = configuration

        // GetCapabilities, GetStore and GetStores take the overall compatibility only when
        // configuration is FULL; otherwise they get NONE.
        this[GetCapabilities::class.java] = if (configuration == ClientCompatibility.FULL) {
            compatibility
        } else {
            ClientCompatibility.NONE
        }

        this[GetStore::class.java] = if (configuration == ClientCompatibility.FULL) {
            compatibility
        } else {
            ClientCompatibility.NONE
        }

        this[GetStores::class.java] = if (configuration == ClientCompatibility.FULL) {
            compatibility
        } else {
            ClientCompatibility.NONE
        }

        // This uses the same threshold as compatibility, but below it these actions get NONE
        // rather than PARTIAL.
        val configurationClient = if (sdk.protocolVersion >= ProtocolVersions.current) {
            ClientCompatibility.FULL
        } else {
            ClientCompatibility.NONE
        }

        this[GetRenbezaKey::class.java] = configurationClient
        this[LoginRenbeza::class.java] = configurationClient
        this[LoginAtRenbeza::class.java] = configurationClient
        this[ConfigureRenbeza::class.java] = configurationClient
        this[ConfigureAtRenbeza::class.java] = configurationClient

    }

    /**
     * strict is true only when no flag bit is set. equals compares strict but not the raw flags
     * value.
     */
    val strict = (flags == 0)

    fun runtimeVersion() = sdk

    override val descriptor: SdkInfo get() = sdk
    override fun toString() = text
    override fun contains(privilege: Privilege?) = (privilege != null && privileges.contains(privilege))

    /**
     * A null class, or a class missing from the map, counts as NONE. Both PARTIAL and FULL count
     * as contained.
     */
    override fun contains(actionClass: Class<out Action<*>>?) = (actionClass != null && (supportedActions[actionClass] ?: ClientCompatibility.NONE) != ClientCompatibility.NONE)
    override val supportedSchemes: Set<Scheme> get() = schemes
    override val supportedCurrencies: Set<Currency> get() = currencies
    override val supportedLocales: Set<Locale> get() = locales
    override val supportedApplicationIds: Map<String, Aid> get() = applicationIds

    override fun get(schemeId: Int?, default: Scheme?) = get(schemeId) ?: default

    /**
     * NO_SCHEME is matched by its id even when it is not in schemes. Any other id searches schemes
     * in insertion order and returns the first match or null.
     */
    override fun get(schemeId: Int?) = when {
        (schemeId == null) -> null
        (schemeId == Scheme.NO_SCHEME.id) -> Scheme.NO_SCHEME
        else -> schemes.firstOrNull { it.id == schemeId }
    }

    override fun get(appId: String?, default: Aid?) = get(appId) ?: default
    /**
     * The argument is uppercased with Locale.US, so lookups ignore the caller's locale and case.
     */
    override fun get(appId: String?) = when (appId) {
        null -> null
        else -> applicationIds[appId.uppercase(Locale.US)]
    }

    override fun immutable() = true

    /**
     * applicationIds are compared by keys only, so two objects whose Aid values differ under the
     * same keys are equal. hashCode uses only id, which equal objects always share.
     */
    override fun equals(other: Any?): Boolean {

        if (other !is CapabilitiesImpl) return false
        if (this === other) return true

        return (id == other.id) &&
            (strict == other.strict) &&
            (sdk == other.sdk) &&
            (authenticated == other.authenticated) &&
            (locked == other.locked) &&
            (acquirer == other.acquirer) &&
            (terminalId == other.terminalId) &&
            (store == other.store) &&
            (defaultScheme == other.defaultScheme) &&
            (cancellationInterval == other.cancellationInterval) &&
            (privileges == other.privileges) &&
            (supportedActions == other.supportedActions) &&
            (schemes == other.schemes) &&
            (currencies == other.currencies) &&
            (locales == other.locales) &&
            (applicationIds.keys == other.applicationIds.keys)
    }

    override fun hashCode() = id.hashCode()

    /**
     * JSON and STRING return the cached lazy strings. SHORT_STRING and BUNDLE are rebuilt on every
     * call, and any other type goes to parseOutput. The casts to T are unchecked, so the requested
     * type must match what each branch produces.
     */
    override fun <T: Any?> toOutput(type: OutputType<T>, indent: Int?, format: String?): T = when (type) {

        OutputTypes.JSON -> json as T
        OutputTypes.STRING -> text as T
        OutputTypes.SHORT_STRING -> Describer.describe(
            this,
            "Capabilities",
            arrayOf<Any?>(sdk.app, id, terminalId, authenticated, store, applicationIds.keys),
            flags != 0,
        ) as T
        // defaultCurrency and defaultLocale are not stored fields; CapabilitiesUtil derives them
        // from this object each time the bundle is built.
        OutputTypes.BUNDLE -> {

            BundleBuilder()
                .putValue("id", id)
                .putValue("compatibility", compatibility)
                .putValue("descriptor", sdk)
                .putValue("acquirer", acquirer)
                .putValue("authenticated", authenticated)
                .putValue("locked", locked)
                .putValue("terminalId", terminalId)
                .putValue("store", store)
                .putValue("defaultScheme", defaultScheme)
                .putValue("defaultCurrency", CapabilitiesUtil.defaultCurrency(this))
                .putValue("defaultLocale", CapabilitiesUtil.defaultLocale(this))
                .putValue("cancellationInterval", cancellationInterval)
                .putValue("supportedActions", supportedActions)
                .putValue("supportedApplicationIds", applicationIds.values)
                .putValue("supportedSchemes", schemes)
                .putValue("supportedCurrencies", currencies)
                .putValue("supportedLocales", locales)
                .putValue("privileges", privileges)
                .bundle as T
        }

        else -> parseOutput(type, this, indent, format)
    }

    companion object {

        val FORMATTER = CapabilitiesFormatter()
    }

    /**
     * Each supportedActions entry is rendered as the class simple name and its level, for example
     * GetBatches=FULL. Flags appear only when non-zero, as binary padded to at least five digits:
     * flags 6 gives 110, which is padded to 00110.
     */
    class CapabilitiesFormatter {

        fun format(capabilities: CapabilitiesImpl) = Describer.describe(
            capabilities,
            "Capabilities",
            arrayOf<Any?>(
                capabilities.sdk.app,
                capabilities.id,
                capabilities.acquirer,
                capabilities.terminalId,
                capabilities.authenticated,
                capabilities.store,
                capabilities.applicationIds.keys,
                capabilities.defaultScheme,
                capabilities.schemes,
                capabilities.currencies,
                capabilities.privileges,
                capabilities.supportedActions.asSequence().map { "${it.key.simpleName}=${it.value}" }.toList(),
                capabilities.flags.takeUnless { it == 0 }?.let { Integer.toBinaryString(it).padStart(5, '0') },
            ),
            capabilities.flags != 0,
        )
    }

    /**
     * In PUBLICATION mode several threads may compute the text at once, but every reader sees the
     * first stored value; toString returns it.
     */
    private val text by lazy(LazyThreadSafetyMode.PUBLICATION) { FORMATTER.format(this) }

    /**
     * The brace passed with the first field and the one appended at the end frame the object.
     * defaultCurrency and defaultLocale pass skipNull = false so they are written even when null,
     * while the other fields use the default skipNull of toJsonField.
     */
    private val json by lazy(LazyThreadSafetyMode.PUBLICATION) {
        StringBuilder()
            .toJsonField("id", id, "{")
            .toJsonField("compatibility", compatibility)
            .toJsonField("descriptor", sdk)
            .toJsonField("acquirer", acquirer)
            .toJsonField("authenticated", authenticated)
            .toJsonField("locked", locked)
            .toJsonField("terminalId", terminalId)
            .toJsonField("store", store)
            .toJsonField("defaultScheme", defaultScheme)
            .toJsonField("defaultCurrency", CapabilitiesUtil.defaultCurrency(this), skipNull = false)
            .toJsonField("defaultLocale", CapabilitiesUtil.defaultLocale(this), skipNull = false)
            .toJsonField("cancellationInterval", cancellationInterval)
            .toJsonField("supportedActions", supportedActions)
            .toJsonField("supportedApplicationIds", applicationIds.values)
            .toJsonField("supportedSchemes", schemes)
            .toJsonField("supportedCurrencies", currencies)
            .toJsonField("supportedLocales", locales)
            .toJsonField("privileges", privileges)
            .append('}')
            .toString()
    }
}
