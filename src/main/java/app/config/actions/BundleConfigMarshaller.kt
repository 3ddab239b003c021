/*
 * Converts configuration actions to and from PersistableBundle form. marshal first checks that the
 * action type is supported and writes its arguments, then adds fields taken from the result
 * according to the resolution bucket. toResult goes the other way: it picks a reader by
 * resolution, and falls back to readValue, which picks by action type. readStores, readRenbezaKey
 * and findSession are shared by both readers, and the last two rely on the client manager's
 * current session state.
 */
package app.config.actions

import android.os.PersistableBundle
import app.activity.tasks.SizeBuckets
import app.sdk.base.bundle.protocol.ValueFields
import app.sdk.base.bundle.protocol.fields.LoginFields
import app.sdk.base.bundle.protocol.fields.PageFields
import app.sdk.base.bundle.protocol.fields.ResolutionFields
import app.sdk.base.bundle.protocol.fields.RenbezaKeyFields
import app.sdk.base.bundle.protocol.fields.StoreFields
import app.bundle.message.Destination
import app.bundle.message.ChunkDetails
import app.bundle.message.ChunkedOutput
import app.bundle.message.InvalidBundleException
import app.bundle.message.Resolution
import app.bundle.message.Version
import app.bundle.message.get
import app.bundle.message.getValue
import app.bundle.message.set
import app.sdk.base.bundle.protocol.text.NameFields
import app.log.SoftLog
import app.util.Randoms
import app.client.core.ActionContext
import app.client.core.CapabilitiesImpl
import app.client.core.ClientDescriptor
import app.client.core.ClientImpl
import app.client.core.RequestFailure
import app.client.core.RsaRenbezaKey
import app.domain.StoreImpl
import app.client.request.ActionMarshaller
import app.sdk.client.core.marshal.EnumParser
import app.client.request.BundleParser
import io.renbeza.client.Action
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.Tier
import io.renbeza.client.config.ConfigAction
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
import io.renbeza.client.domain.EncryptedPassword
import io.renbeza.client.domain.LateEncryptedPassword
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.UsernamePassword

internal class BundleConfigMarshaller(override val client: ClientImpl, override val log: SoftLog) : ActionMarshaller<ConfigAction<*>> {

    /**
     * Most branches return at once. Only the bucket3100 and bucket2 branches produce a value
     * through the when expression. A request failure passed in as code takes priority over the
     * bundle only in the bucket3 and bucket2 branches.
     */
    override fun toResult(
        resolution: Resolution,
        id: Destination?,
        action: Action<*>,
        bundle: PersistableBundle?,
        code: RequestFailure?,
        cached: PersistableBundle?,
        version: Version,
    ): Any? {
        val a = action as ConfigAction<*>
        return when (resolution) {
            SizeBuckets.bucket0 -> return bundle.takeIf { it != null }?.let { it[NameFields.name] }
            // Builds a pair of login state and key. readRenbezaKey throws InvalidBundleException
            // for a null or empty bundle, so this branch never produces a pair without a key.
            SizeBuckets.bucket3100 -> {
                val k = if (bundle != null && !bundle.isEmpty) {
                    try {
                        // 1 maps to INVALID_CREDENTIALS and 2 to RENBEZA_LOCKED; any other value,
                        // including a missing one, means ENTER_CREDENTIALS.
                        when (bundle[ValueFields.value]) {
                            1 -> LoginRenbeza.State.INVALID_CREDENTIALS
                            2 -> LoginRenbeza.State.RENBEZA_LOCKED
                            else -> LoginRenbeza.State.ENTER_CREDENTIALS
                        }
                    } catch (x: Throwable) {
                        log.write(
                            6,
                            x,
                            "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                            bundle,
                            x,
                        )

                        null
                    }
                } else {
                    null
                }

                Pair(k ?: LoginRenbeza.State.ENTER_CREDENTIALS, readRenbezaKey(bundle, version))
            }
            SizeBuckets.bucket1100 -> readStores(bundle, version)
            SizeBuckets.bucket1200 -> return BundleParser.parseMerchant(bundle, version)
            // With no failure code, the result is decoded by action type instead of by resolution.
            SizeBuckets.bucket3 -> return code ?: readValue(a, id, version, bundle)
            SizeBuckets.bucket2 -> {
                if (code != null) return code

                // Returns the raw stored value without any type conversion. It is null when the
                // bundle or the key is absent.
                bundle.takeIf { it != null }?.let { it[ValueFields.value] }
            }
            else -> return readValue(a, id, version, bundle)
        }
    }

    /**
     * The bundle b is built in two stages, first from the action's arguments and then from the
     * result. An unsupported action raises a failure before any result field is written.
     */
    override fun marshal(
        resolution: Resolution,
        id: Destination?,
        call: ActionContext<*>,
        result: Any?,
        version: Version,
    ): PersistableBundle {
        val b = PersistableBundle()
        // An action not listed here raises failure code 310 with detailed code 100.
        when (val a = call.action as ConfigAction<*>) {
            is GetStore,
            is GetCapabilities,
            is GetStores,
            is GetRuntime,
            is LaunchRenbeza,
            is LoginAtRenbeza,
            is ConfigureRenbeza,
            is ConfigureAtRenbeza,
            -> { /* no arguments */ }
            is LoginRenbeza -> PersistableBundle().also { b[LoginFields.force] = a.force }
            is GetRenbezaKey -> a.type.also { type ->
                PersistableBundle().also {
                    // The key type is stored as its string form, not as an enum.
                    b[RenbezaKeyFields.type] = type.toString()
                }
            }
            else -> RequestFailure(
                code = 310,
                detailedCode = 100,
                failureMessage = "!marshall: $this (${BundleConfigMarshaller::class.qualifiedName})",
            ).raiseFailureException()
        }
        when (resolution) {
            // Each branch writes only when the result has the expected type. A result of any other
            // type leaves the bundle with just the action arguments.
            SizeBuckets.bucket1100 -> (result as? StoreImpl)?.let { store ->
                PersistableBundle().also {
                    b[StoreFields.id] = store.id.toString()
                    b[StoreFields.acquirerStoreId] = store.acquirerStoreId.toString()
                    b[StoreFields.name] = store.name
                    b[StoreFields.address] = store.address
                    b[StoreFields.zip] = store.zip
                    b[StoreFields.city] = store.city
                    // The country is stored as its alpha2 code.
                    b[StoreFields.country] = store.country.alpha2
                    b[StoreFields.phone] = store.phone
                    b[StoreFields.businessRegistrationNumber] = store.businessRegistrationNumber
                    b[StoreFields.requirePin] = store.requirePin
                }
            }
            SizeBuckets.bucket1200 -> (result as? Int)?.let { value ->
                PersistableBundle().also {
                    b[StoreFields.limit] = value
                }
            }
            SizeBuckets.bucket3100 -> {
                val credentials = result as? RenbezaCredentials
                val usr = credentials is UsernamePassword
                // Credentials whose password is a LateEncryptedPassword are refused with failure
                // 310/40 from the local tier. This check runs before any credential field is
                // written to the bundle.
                if (usr && (credentials as UsernamePassword).password is LateEncryptedPassword) {
                    RequestFailure(code = 310, detailedCode = 40, origin = Tier.LOCAL).raiseFailureException()
                }
                credentials?.also {
                    PersistableBundle().also {
                        // Only UsernamePassword credentials write fields. Other RenbezaCredentials
                        // types pass through this branch without adding anything.
                        if (usr) {
                            val password = credentials as UsernamePassword
                            b[LoginFields.username] = Randoms.copyChars(password.username, true)
                            b[LoginFields.password] = Randoms.copyChars(password.password.password, true)
                            // The bundle receives a copy of the unlock token. The token array held
                            // by the credentials is then handed to Randoms.fillChars after
                            // copying.
                            b[LoginFields.unlockToken] = credentials.unlockToken?.let { token ->
                                token.copyOf().also { Randoms.fillChars(token) }
                            }
                            // A key name is written only for an EncryptedPassword. For other
                            // password types the name entry is set to null.
                            b[RenbezaKeyFields.name] = when (val p = password.password) {
                                is EncryptedPassword -> p.name
                                else -> null
                            }
                        }
                    }
                }
            }
            // Both bucket0 and bucket1 store a Resolution result as its major and minor numbers.
            SizeBuckets.bucket0,
            SizeBuckets.bucket1,
            -> (result as? Resolution)?.also { r ->
                PersistableBundle().also {
                    b[ResolutionFields.major] = r.major
                    b[ResolutionFields.minor] = r.minor
                }
            }
            // A null result is written as false, so these buckets always carry a value field.
            SizeBuckets.bucket2,
            SizeBuckets.bucket3,
            -> (result ?: false).also { value -> PersistableBundle().also { b[ValueFields.value] = value } }
            else -> { /* no types */ }
        }
        return b
    }

    /**
     * Decodes a bundle by action type. Each supported type gets its own reader, and any other type
     * raises failure 310/100 that names the action's class.
     */
    fun readValue(
        action: ConfigAction<*>,
        id: Destination?,
        v: Version,
        bundle: PersistableBundle?,
    ): Any? = when (action) {
        is GetStores -> readStores(bundle, v)
        is GetStore, is ConfigureRenbeza, is ConfigureAtRenbeza -> BundleParser.parseMerchant(bundle, v)
            ?: findSession()?.store
        is GetCapabilities -> findSession()
        is GetRenbezaKey -> readRenbezaKey(bundle, v)
        is LaunchRenbeza, is LoginRenbeza, is LoginAtRenbeza -> bundle.takeIf { it != null }?.let { it[ValueFields.value] } == true
        is GetRuntime -> (bundle.takeIf { it != null }?.let { it[ValueFields.value] } as? Array<*>)?.let { values ->
            val names = ArrayList<String>(values.size)
            (0..values.size).forEach {
                runCatching {
                    names.add(values[it].toString())
                }
            }
            names.takeIf { it.isNotEmpty() }
        } ?: ArrayList<String>(0)
        else -> RequestFailure(
            code = 310,
            detailedCode = 100,
            failureMessage = "!unmarshall: $action (${action::class.qualifiedName})",
        ).raiseFailureException()
    }

    /**
     * Returns whatever state the client manager currently holds, which may be null.
     */
    fun findSession(): CapabilitiesImpl? {
        return client.clientManager.currentState()
    }

    /**
     * Builds an RSA key from the type, name, timestamp and data fields, tied to the current
     * session's ClientDescriptor.
     */
    fun readRenbezaKey(bundle: PersistableBundle?, version: Version): RenbezaKey {
        if (bundle == null || bundle.isEmpty) throw InvalidBundleException(version, bundle, null, null)
        // A missing field, a failed enum parse or a non-numeric timestamp is wrapped in
        // InvalidBundleException with the original error as its cause.
        val key = try {
            val session = findSession()?.descriptor as? ClientDescriptor
            if (session == null) {
                null
            } else {
                RsaRenbezaKey(
                    EnumParser.parse(RenbezaKeyType::class.java, bundle.getValue(RenbezaKeyFields.type, version)!!),
                    bundle.getValue(RenbezaKeyFields.name, version)!!,
                    session,
                    (bundle.getValue(RenbezaKeyFields.timestamp, version) as Number).toLong(),
                    bundle.getValue(RenbezaKeyFields.data, version)!!,
                )
            }
        } catch (x: Throwable) {
            throw InvalidBundleException(version, bundle, null, x)
        }
        // Having no session, or a descriptor that is not a ClientDescriptor, also ends in
        // InvalidBundleException, but without a cause.
        return key ?: throw InvalidBundleException(version, bundle, null, null)
    }

    /**
     * A null bundle gives an empty list.
     */
    fun readStores(bundle: PersistableBundle?, version: Version): List<Store> = bundle.takeIf { it != null }?.let { b ->
        val count = (b.getValue(115.toString(), Int::class.java, null) ?: b.size()).coerceIn(0, b.size())
        val stores = ArrayList<StoreImpl>(count)
        (0..count).forEach {
            // Each index is parsed as a merchant. Entries that fail or parse to null are dropped
            // without error.
            runCatching {
                BundleParser.parseMerchant(b[it], version)?.let { store -> stores.add(store) }
            }
        }
        // When the bundle has no error count, the result is a plain list, or null if the list is
        // empty. Otherwise the stores are wrapped with paging details.
        when (val errorCount = b[PageFields.errorCount]) {
            null -> stores.takeIf { it.isNotEmpty() }
            else -> {
                val limit = b[PageFields.limit] ?: 0
                val total = b[PageFields.total]
                // When the notification flag is absent, it is derived from the other fields. For
                // example, limit 50 with total 50 gives true, while limit 20 with total 50, or a
                // missing total, gives false.
                val notification = b[PageFields.notification] ?: (total != null && limit >= total)
                val error = b[PageFields.error] ?: false
                ChunkedOutput(
                    stores,
                    ChunkDetails(
                        errorCount,
                        limit,
                        total,
                        error,
                        notification,
                    ),
                )
            }
        }
    } ?: ArrayList<Store>(0)
}
