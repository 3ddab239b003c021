package app.client.request

import android.os.PersistableBundle
import app.activity.tasks.ActivityTask
import app.activity.tasks.ConfigKeys
import app.activity.tasks.BundleKeyFactory
import app.activity.tasks.PrefKeys
import app.activity.tasks.PrefKeys.DestinationKeys
import app.bundle.message.BundleKey
import app.bundle.message.InvalidBundleException
import app.bundle.message.MessageUtils
import app.bundle.message.Version
import app.bundle.message.get
import app.bundle.message.getValue
import app.bundle.message.set
import app.client.core.ActionRequest
import app.client.core.CapabilitiesImpl
import app.client.core.ClientImpl
import app.client.core.RequestOptionsImpl
import app.client.core.SdkInfo
import app.client.core.Version as ProtocolVersion
import app.log.SoftLog
import app.sdk.client.core.marshal.EnumParser
import app.sdk.common.ipc.protocol.RequestSections
import app.util.Timestamp
import io.renbeza.client.Privilege
import java.util.Currency
import java.util.Locale

/**
 * Writes the header (the data section) of a request and reads the header of a reply: the request
 * it is about, the task state, the sender's clock and, from the Renbeza app, its descriptor and
 * capabilities. Bound to one client.
 */
internal interface Marshaller {

    val client: ClientImpl

    val log: SoftLog?

    /**
     * The header of a request with the id [action], in a fresh bundle.
     */
    fun toBundle(action: String, request: ActionRequest?, options: RequestOptionsImpl?, activityTask: ActivityTask, bundleVersion: Version): PersistableBundle =
        buildHeader(action, request, options, activityTask, PersistableBundle(), bundleVersion)

    /**
     * The shared header writer; marshallers add their own options on top.
     */
    @JvmDefault
    fun writeOptions(requestId: String?, request: ActionRequest?, options: RequestOptionsImpl?, status: ActivityTask?, output: PersistableBundle, mode: Version): PersistableBundle =
        buildHeader(requestId, request, options, status, output, mode)

    @JvmDefault
    fun writeOptions(requestId: String?, request: ActionRequest?, options: RequestOptionsImpl?, status: ActivityTask?, mode: Version): PersistableBundle =
        writeOptions(requestId, request, options, status, PersistableBundle(), mode)

    fun readCapabilities(root: PersistableBundle, action: String, sdkInfo: SdkInfo?, bundleSupported: Boolean, bundleVersion: Version): CapabilitiesImpl =
        parseCapabilities(root, action, sdkInfo, bundleSupported, bundleVersion)

    fun readTimestamp(root: PersistableBundle, bundleVersion: Version): Timestamp = parseTimestamp(root, bundleVersion)

    fun readSdkInfo(root: PersistableBundle, bundleVersion: Version): SdkInfo? = parseSdkInfo(root, bundleVersion)

    fun readActivityTask(root: PersistableBundle, bundleVersion: Version): ActivityTask = parseActivityTask(root, bundleVersion)

    /**
     * Writes into [bundle] the request's destination under PrefKeys.nodeKey (named by the
     * destination's key, else by [action]), the task state, this side's clock and the options
     * section.
     */
    @JvmDefault
    fun buildHeader(action: String?, request: ActionRequest?, options: RequestOptionsImpl?, task: ActivityTask?, bundle: PersistableBundle, version: Version): PersistableBundle {
        val destination = request?.destination ?: options?.source
        val name = destination?.key ?: action
        if (name != null) {
            bundle[PrefKeys.nodeKey] = PersistableBundle().apply {
                // Packs major above the low 8 bits and minor in them, as MessageUtils.toId reads it.
                this[DestinationKeys.resolutionKey] = destination?.resolution?.let { it.major shl 8 or it.minor }
                this[DestinationKeys.nameKey] = name
                this[DestinationKeys.aliasKey] = destination?.alias
                this[DestinationKeys.rankKey] = destination?.rank
                this[DestinationKeys.timestampKey] = destination?.timestamp
                this[DestinationKeys.scopeKey] = MessageUtils.toBundle(destination?.scope, version)
            }
        }
        bundle[HeaderKeys.task] = task?.name
        bundle[HeaderKeys.timestamp] = System.currentTimeMillis()
        if (options != null) {
            bundle[RequestSections.options] = PersistableBundle().apply {
                this[HeaderKeys.processingUpdates] = options.processingUpdates
                this[HeaderKeys.appLocale] = options.appLocale?.toLanguageTag()
            }
        }
        return bundle
    }

    /**
     * The capabilities the Renbeza app reports in its header, under the id [action]. Without
     * [sdkInfo] the descriptor is read from the header too; [bundleSupported] sets flag bit 1.
     */
    @JvmDefault
    fun parseCapabilities(root: PersistableBundle, action: String, sdkInfo: SdkInfo?, bundleSupported: Boolean, version: Version): CapabilitiesImpl {
        val sdk = sdkInfo ?: parseSdkInfo(root, version)
            ?: throw InvalidBundleException(version, root, HeaderKeys.protocolVersion.key, null)
        return CapabilitiesImpl(
            action,
            sdk,
            root.getValue(HeaderKeys.authenticated, version),
            root.getValue(HeaderKeys.locked, version),
            BundleParser.parseLimits(root.getValue(HeaderKeys.acquirer, version), version),
            root.getValue(HeaderKeys.terminalId, version),
            BundleParser.parseMerchant(root.getValue(HeaderKeys.store, version), version),
            root.getValue(HeaderKeys.cancellationInterval, version) ?: 0L,
            if (bundleSupported) 1 else 0,
            root.getValue(HeaderKeys.privileges, version).orEmpty().map { EnumParser.parse(Privilege::class.java, it) },
            entriesOf(root.getValue(HeaderKeys.applicationIds, version)).mapNotNull { BundleParser.parseCredentials(it, version) },
            BundleParser.parseScheme(root.getValue(HeaderKeys.defaultScheme, version), version),
            entriesOf(root.getValue(HeaderKeys.schemes, version)).mapNotNull { BundleParser.parseScheme(it, version) },
            root.getValue(HeaderKeys.locales, version).orEmpty().map { Locale.forLanguageTag(it) },
            // An unknown currency code is left out.
            root.getValue(HeaderKeys.currencies, version).orEmpty().mapNotNull { runCatching { Currency.getInstance(it) }.getOrNull() },
        )
    }

    /**
     * The sender's clock, against this device's clock now; the current time if not sent.
     */
    @JvmDefault
    fun parseTimestamp(root: PersistableBundle, version: Version): Timestamp {
        val now = System.currentTimeMillis()
        val time = root.getValue(HeaderKeys.timestamp, version) ?: now
        return Timestamp(Timestamp.FACTORY.format(time), time, now)
    }

    /**
     * The Renbeza app's descriptor, null if the header has no protocol version; "1.4.0" reads as
     * major 1, minor 4, suffix "0".
     */
    @JvmDefault
    fun parseSdkInfo(root: PersistableBundle, version: Version): SdkInfo? {
        val protocol = root.getValue(HeaderKeys.protocolVersion, version) ?: return null
        val parts = protocol.split('.', limit = 3)
        return SdkInfo(
            ProtocolVersion(parts[0].toInt(), parts.getOrNull(1)?.toInt() ?: 0, parts.getOrNull(2) ?: "", 0),
            root.getValue(HeaderKeys.sdkName, version),
            root.getValue(HeaderKeys.sdkVersion, version),
            root.getValue(HeaderKeys.buildNumber, version) ?: 0,
            root.getValue(HeaderKeys.appId, version),
            root.getValue(HeaderKeys.appName, version),
            root.getValue(HeaderKeys.appVersion, version),
        )
    }

    /**
     * SUCCEEDED when the header names no task.
     */
    @JvmDefault
    fun parseActivityTask(root: PersistableBundle, version: Version): ActivityTask =
        root.getValue(HeaderKeys.task, version)?.let { ActivityTask.valueOf(it) } ?: ActivityTask.SUCCEEDED
}

/**
 * The bundles of a list, stored under "0-", "1-", ... as BundleMapper writes a collection.
 */
private fun entriesOf(list: PersistableBundle?): List<PersistableBundle> =
    if (list == null) emptyList() else (0 until list.size()).mapNotNull { list[it] }

/**
 * The header keys of a message's data section besides PrefKeys.nodeKey and
 * ConfigKeys.endPointKey; the options section (RequestSections.options) holds the two option keys.
 */
object HeaderKeys {
    // 801 to 832 are new numbers, used by no other key.
    @JvmField val task: BundleKey<String> = BundleKeyFactory.createKey(801, ConfigKeys.NAMES, String::class.java)
    @JvmField val timestamp: BundleKey<Long> = BundleKeyFactory.createKey(802, ConfigKeys.NAMES, Long::class.java)
    @JvmField val processingUpdates: BundleKey<Boolean> = BundleKeyFactory.createKey(803, ConfigKeys.NAMES, Boolean::class.java)
    @JvmField val appLocale: BundleKey<String> = BundleKeyFactory.createKey(804, ConfigKeys.NAMES, String::class.java)
    @JvmField val protocolVersion: BundleKey<String> = BundleKeyFactory.createKey(811, ConfigKeys.NAMES, String::class.java)
    @JvmField val sdkName: BundleKey<String> = BundleKeyFactory.createKey(812, ConfigKeys.NAMES, String::class.java)
    @JvmField val sdkVersion: BundleKey<String> = BundleKeyFactory.createKey(813, ConfigKeys.NAMES, String::class.java)
    @JvmField val buildNumber: BundleKey<Int> = BundleKeyFactory.createKey(814, ConfigKeys.NAMES, Int::class.java)
    @JvmField val appId: BundleKey<String> = BundleKeyFactory.createKey(815, ConfigKeys.NAMES, String::class.java)
    @JvmField val appName: BundleKey<String> = BundleKeyFactory.createKey(816, ConfigKeys.NAMES, String::class.java)
    @JvmField val appVersion: BundleKey<String> = BundleKeyFactory.createKey(817, ConfigKeys.NAMES, String::class.java)
    @JvmField val authenticated: BundleKey<Boolean> = BundleKeyFactory.createKey(821, ConfigKeys.NAMES, Boolean::class.java)
    @JvmField val locked: BundleKey<Boolean> = BundleKeyFactory.createKey(822, ConfigKeys.NAMES, Boolean::class.java)
    @JvmField val acquirer: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(823, ConfigKeys.NAMES, PersistableBundle::class.java)
    @JvmField val terminalId: BundleKey<String> = BundleKeyFactory.createKey(824, ConfigKeys.NAMES, String::class.java)
    @JvmField val store: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(825, ConfigKeys.NAMES, PersistableBundle::class.java)
    @JvmField val cancellationInterval: BundleKey<Long> = BundleKeyFactory.createKey(826, ConfigKeys.NAMES, Long::class.java)
    @JvmField val privileges: BundleKey<Array<String>> = BundleKeyFactory.createKey(827, ConfigKeys.NAMES, Array<String>::class.java)
    @JvmField val applicationIds: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(828, ConfigKeys.NAMES, PersistableBundle::class.java)
    @JvmField val defaultScheme: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(829, ConfigKeys.NAMES, PersistableBundle::class.java)
    @JvmField val schemes: BundleKey<PersistableBundle> = BundleKeyFactory.createKey(830, ConfigKeys.NAMES, PersistableBundle::class.java)
    @JvmField val locales: BundleKey<Array<String>> = BundleKeyFactory.createKey(831, ConfigKeys.NAMES, Array<String>::class.java)
    @JvmField val currencies: BundleKey<Array<String>> = BundleKeyFactory.createKey(832, ConfigKeys.NAMES, Array<String>::class.java)
}
