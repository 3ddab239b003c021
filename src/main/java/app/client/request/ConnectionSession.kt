package app.client.request

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.os.PersistableBundle
import app.activity.tasks.ActivityTask
import app.activity.tasks.BundleHolder
import app.activity.tasks.ConfigKeys
import app.activity.tasks.SizeBuckets
import app.bundle.message.BundleKey
import app.bundle.message.MessengerConnection
import app.bundle.message.ProcessingException
import app.bundle.message.RequestConfig
import app.bundle.message.RequestMessage
import app.bundle.message.Resolution
import app.bundle.message.RouterOptions
import app.bundle.message.SendRequestTask
import app.bundle.message.Version
import app.client.core.CapabilitiesImpl
import app.client.core.ClientImpl
import app.client.core.RequestFailure
import app.component.request.SimpleRouter
import app.component.resolve.ComponentSetup
import app.component.resolve.DefaultConfig
import app.intent.resolve.ServiceBinder
import app.intent.resolve.ServiceBinding
import app.intent.resolve.ServiceCallbacks
import app.log.SoftLog
import app.util.Timestamp
import app.util.runOn
import io.renbeza.client.ClientStickiness
import io.renbeza.client.FailureException

/**
 * One connection to the Renbeza app: binds its service, shakes hands, then sends the requests of
 * the client's managers and takes the messages the app sends of its own, its steps.
 */
internal class ConnectionSession(val client: ClientImpl) : RouterOptions, ServiceCallbacks<ServiceBinding> {

    override val application: Application get() = client.clientOptions.application

    override val log: SoftLog get() = client.log

    val router = SimpleRouter(VersionKt.VERSION_3.minor, "renbeza", this, setOf(VersionKt.VERSION_1, VersionKt.VERSION_2, VersionKt.VERSION_3))

    val connection = MessengerConnection(router, null) { _, message, error -> onMessage(message, error) }

    private val binder = ServiceBinder.FACTORY.create(
        ComponentSetup(DefaultConfig(this, true, false, arrayOf()), Service::class.java, IntentFactory.INSTANCE), this
    )

    /** The versions this session speaks and the one the app agreed to. */
    inner class Versions {
        fun current(): Version = router.currentVersion()
        fun supported(): List<Version> = router.versions
        fun setVersion(version: Version) = router.removeVersion(version)
    }

    val versions = Versions()

    val header = HeaderMarshaller(client, log)

    @Volatile
    private var remote: Messenger? = null

    @Volatile
    private var component: ComponentName? = null

    /** The capabilities the app gave in the handshake. */
    @Volatile
    var capabilities: CapabilitiesImpl? = null

    /** The app's time when it answered the handshake. */
    @Volatile
    var timestamp: Timestamp? = null

    @Volatile
    private var onConnected: ((Any?, Any?) -> Unit)? = null

    val connected: Boolean get() = remote != null && !connection.isClosed()

    val stickiness: ClientStickiness? get() = client.clientOptions.stickiness

    fun isConnected() = connected && capabilities != null

    fun targetComponent(): ComponentName? = component

    val componentName: ComponentName? get() = component

    /** Binds the app's service; the [callback] gets this session, or null and the failure. */
    fun connect(callback: (Any?, Any?) -> Unit) {
        onConnected = callback
        binder.bind(this, this)
    }

    override fun connect(name: ComponentName, binder: IBinder): ServiceBinding {
        component = name
        remote = Messenger(binder)
        // The callback answers once, the handshake or a failure before it: a later disconnect
        // must not run it again.
        SessionHolder.connect(SessionHolder, this, retried = false) { session, failure -> onConnected?.also { onConnected = null }?.invoke(session, failure) }
        return object : ServiceBinding {
            override val componentName = name
            override val connected get() = binder.isBinderAlive
            override val binder = binder
        }
    }

    override fun fail(name: ComponentName?, binding: ServiceBinding?, reason: String) {
        val callback = onConnected
        onConnected = null
        remote = null
        SessionHolder.ended(this)
        callback?.invoke(null, RequestFailure(code = 410, detailedCode = 61, failureMessage = reason))
    }

    /** Sends the handshake: the header of the GetCapabilities action, with this session's versions. */
    fun handshake(retried: Boolean, callback: (Any?, Any?) -> Unit) {
        val data = header.toBundle(SizeBuckets.bucket4100.toString(), null, null, ActivityTask.SUCCEEDED, versions.current())
        val message = router.startWithResolution(SizeBuckets.bucket4100, mapOf(BundleHolder.Keys.PRIMARY to data), versions.current(), "connect")!!
        send(message, timeoutMillis, ConnectCallback(SessionHolder, retried, this, callback))
    }

    /** Takes the app's header from its handshake reply. */
    fun bind(message: RequestMessage) {
        val root = (message as BundleHolder).extra
        val version = message.route
        timestamp = header.readTimestamp(root, version)
        capabilities = header.readCapabilities(root, SizeBuckets.bucket4100.toString(), header.readSdkInfo(root, version), true, version)
    }

    fun send(message: RequestMessage, timeout: Long, callback: (MessengerConnection, RequestMessage?, Exception?) -> Unit) {
        val target = remote
        if (target == null) callback(connection, null, RequestFailure(code = 410, detailedCode = 76, failureMessage = "not connected").asFailureException())
        // Sent on the thread that takes the replies, so the pending entry is there before the reply.
        else connection.handler.runOn { SendRequestTask(connection, message, target, timeout) { conn, reply, error ->
            // Every reply of the app carries its current capabilities in its header.
            if (reply != null && isConnected() && (reply as BundleHolder).extra.containsKey(ConfigKeys.endPointKey.key)) bind(reply)
            callback(conn, reply, error)
        }.invoke() }
    }

    /** Answers a message of the app, keeping its sequence. */
    fun reply(origin: RequestMessage, sections: Map<BundleKey<PersistableBundle>, PersistableBundle>) {
        val reply = router.startRequest(origin, sections, origin.route, "reply")
        connection.sendRequest(reply, origin.messenger ?: remote, "reply")
    }

    /** A message of the app that answers none of ours: a step of one of the client's requests. */
    private fun onMessage(message: RequestMessage?, error: Exception?) {
        if (message != null) StepDispatch(this, message).invoke()
    }

    /** Ends a pending disconnect; the session stays. */
    fun disconnect(reason: String?) {
        if (reason != null) disconnect(490, 71, reason)
    }

    fun disconnect(code: Int, detail: Int, reason: String?) {
        client.notifyConnection(capabilities, RequestFailure(code = code, detailedCode = detail, failureMessage = reason))
        remote = null
        capabilities = null
        SessionHolder.ended(this)
        binder.release(reason)
        // The requests waiting for an answer fail at once.
        connection.fail(ProcessingException(reason, null))
    }

    fun toFailureException(e: Exception): FailureException = RequestFailure.FACTORY.wrap(e).asFailureException()

    override fun configFor(id: Resolution): RequestConfig? = null

    override fun isCached() = false

    override fun getTimeoutMillis() = 35_000L

    override fun getVersion(): Version? = null

    override fun getLooper(): Looper? = null

    override fun isDebug() = false

    override fun toString() = "Session[$component: ${versions.current()}]"
}
