/*
 * Implements the client manager on top of one client and its action registry, passing request
 * lookups straight to the registry. Connection, capability and authentication state are read from
 * the global session, but only when that session belongs to this manager's client. Disposal
 * cancels the lifecycle tracker and the queue, then disposes the client and clears the global
 * client holder. Once the holder no longer points at this client, this manager reports itself
 * disposed. withOptions first checks that the integrator is unchanged and disposes the client when
 * certain options differ, then asks for a client for the new options.
 */
package app.client.core

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.util.Log
import app.client.request.SessionHolder
import app.component.resolve.ComponentLookup
import app.util.Describer
import app.util.Threads
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.ClientManager
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.Requests
import io.renbeza.client.Renbeza
import io.renbeza.client.domain.Integrator
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

internal class RenbezaClientManager(internal val requestQueue: ActionRegistry<Action<*>>) :
    ClientManager, Requests by requestQueue {

    /**
     * Taken from the queue's scope, so the manager and its registry act on the same client.
     */
    private val client: ClientImpl = requestQueue.scope

    /**
     * Holds the integrator as it was when the manager was built, with its credentials array cloned
     * so that later writes to the options' array do not show here.
     */
    private val integratorCopy: Integrator = client.clientOptions.integrator.run {
        copy(credentials = credentials.clone())
    }

    /**
     * Returns null when the client is live and all three values match the client's integrator;
     * otherwise it returns a failure carrying the check's number as its detailed code. E.g. a
     * matching id with a different merchant gives detailed code 21 and failure code 120.
     */
    internal fun validateIntegrator(integratorId: String, merchantId: String, credentials: IntArray): RequestFailure? {
        val options = client.options

        // The first matching check wins: a disposed client gives 10 before any argument is
        // examined, blank or empty arguments give 11 to 13, and mismatches with the client's
        // integrator give 20 to 22.
        val code = when {
            disposed -> 10
            integratorId.isBlank() -> 11
            merchantId.isBlank() -> 12
            credentials.isEmpty() -> 13
            integratorId != options.integrator.id -> 20
            merchantId != options.integrator.merchant -> 21
            // contentEquals compares the arrays element by element, whereas != on arrays would
            // compare references.
            !credentials.contentEquals(options.integrator.credentials) -> 22
            else -> null
        }

        //-- Handle success
        if (code == null) return null

        //-- Compute messages
        val (failureCode, message) = when (code) {
            // Only a disposed client maps to 110; every other code, 11 to 22, maps to 120 with the
            // same message.
            10 -> 110 to "client disposed"
            else -> 120 to "invalid integrator"
        }

        return RequestFailure(code = failureCode, detailedCode = code, flags = 90, failureMessage = message)
    }

    fun currentState(): CapabilitiesImpl? {
        // Only the client's own session counts, as for connected.
        return SessionHolder.session?.takeIf { it.client === client }?.capabilities
    }

    override fun connect(callback: ((failure: Failure?) -> Unit)?) {
        // The wrapper swallows anything the caller's callback throws, so a throwing callback
        // cannot break the connect flow or the thread that runs it.
        val wrapped: (Failure?) -> Unit = if (callback != null) {
            {
                try {
                    callback(it)
                } catch (ex: Throwable) {
                    //-- Ignore user handling exceptions
                }
            }
        } else {
            {} //-- Empty lambda to avoid null checks later on when calling this
        }

        //-- Connect or notify connection (if need be)
        if (!connected) {
            // When not connected, a ConnectCallback carrying the wrapper is requested through the
            // config manager and processed there.
            client.configManager.requestFor(ConnectCallback(wrapped)) { it.process() }
        } else if (callback != null) {
            // When already connected, success is posted to the options' handler with no delay
            // instead of being called inline, so the callback runs on that handler's thread; with
            // no handler, the callback is never called.
            val handler = client.options.handler
            if (handler != null) {
                Threads.postDelayed(handler, 0, client.log, null) {
                    wrapped(null)
                }
            }
        }
    }

    override fun disconnect(reason: String?) {
        if (!connected)
            return

        // The session is read and disconnected under the session lock, so it cannot be swapped
        // between the read and the disconnect.
        synchronized(SessionHolder.lock) {
            val current = SessionHolder.session
            if (current != null) {
                val log = current.log
                if (log != null && log.isLoggable(Log.INFO)) {
                    val message = log.format("Disconnecting: %s -> %s", reason, current)
                    if (message != null) {
                        log.write(log.tag(), Log.INFO, message)
                    }
                }
                current.disconnect(490, 71, reason)
            }
        }
    }

    /**
     * Marks the lifecycle tracker and the queue cancelled and clears everything pending on the
     * main thread handler before disposing the client. It then returns the requests that the
     * client's dispose reports as ongoing.
     */
    override fun dispose(): List<Request> {
        lifecycleTracker.setCancelled(true)
        requestQueue.setCancelled(true)

        MainThread.handler.removeCallbacksAndMessages(null)

        val ongoing: List<Request>
        // Holding the global client lock keeps the client's dispose and the clearing of the holder
        // together, so disposed sees both or neither.
        synchronized(ClientHolder.instance) {
            ongoing = client.dispose()

            // The global client is cleared only if it is still this client, so a newer client is
            // left in place.
            if (ClientHolder.client === client)
                ClientHolder.client = null
        }

        return ongoing
    }

    /**
     * Uses the session's authenticated value; when that yields null, it falls back to whether a
     * descriptor app id is set. With no session of this client, both are null, so the result is
     * false.
     */
    override val authenticated: Boolean
        get() = currentState()?.authenticated ?: (currentState()?.descriptor?.appId != null)

    override val capabilities: Capabilities?
        get() = currentState()

    /**
     * True when the session has a store or a terminal id; false when this client has no session.
     */
    override val configured: Boolean
        get() = currentState()?.store != null || currentState()?.terminalId != null

    /** Only the session of this client counts: a replaced client's session is not this one's. */
    override val connected: Boolean
        get() = synchronized(SessionHolder.lock) { SessionHolder.session?.takeIf { it.client === client }?.isConnected() == true }

    /** [descriptor] lazy cache */
    private val descriptorLazy = lazy {
        // Built on first read from the options at that moment and kept afterwards.
        client.options.run {
            AppDescriptor(application, integrator.environment.appId)
        }
    }

    override val descriptor: AppDescriptor
        get() = descriptorLazy.value

    /**
     * Disposed as soon as the global client is no longer this client, which dispose brings about
     * by clearing it.
     */
    override val disposed: Boolean
        get() = synchronized(ClientHolder.instance) { client !== ClientHolder.client }

    override fun iterator(): Iterator<Processed> {
        return requestQueue.iterator()
    }

    override fun connect(callback: Consumer<Failure>) {
        connect(callback::accept)
    }

    /**
     * Computed once when the manager is built, from the protocol versions' fallback.
     */
    override val minAppVersion: String =
        ProtocolVersions.INSTANCE.fallback.toString()

    override val log: Logger?
        get() = client.log

    /**
     * True while the queue's store holds any request by key, read under the queue's lock.
     */
    override val mustRemainInBackground: Boolean
        get() = synchronized(requestQueue.lock.identity) { requestQueue.store.requestsByKey.size > 0 }

    override val processing: Boolean
        get() = requestQueue.processing

    override fun processed(name: String): Processed? =
        requestQueue.processed(name)

    override fun processed(): List<Processed> =
        requestQueue.processed()

    override fun requested(name: String): Request? =
        requestQueue.requested(name)

    override fun requested(): List<Request> =
        requestQueue.requested()

    /**
     * A null tracker state counts as not resumed.
     */
    override val resumed: Boolean
        get() = lifecycleTracker.state ?: false

    override val resumedActivity: Activity?
        get() = lifecycleTracker.onResumeActivity

    /**
     * Milliseconds since the last state's reference time, converted to the unit; null when there
     * is no last state or no reference. E.g. a reference 90,000 ms ago gives 1 for
     * TimeUnit.MINUTES, since convert truncates.
     */
    override fun sinceLastUpdate(unit: TimeUnit): Long? {
        val state = client.lastState
        return state?.reference?.let { reference ->
            unit.convert(System.currentTimeMillis() - reference, TimeUnit.MILLISECONDS)
        }
    }

    private val lazyLogHandler: Lazy<ComponentLookup.ActivityLookup> = lazy {
        //-- Resolve the component lookup matching the activity type
        val context = LogContext(client)
        // With Activity as the type, the Service test is false and the Activity test is true, so
        // an ActivityLookup is built and the cast below holds.
        val lookup: ComponentLookup<*> = when {
            Service::class.java.isAssignableFrom(Activity::class.java) -> ComponentLookup.ServiceLookup(context)
            Activity::class.java.isAssignableFrom(Activity::class.java) -> ComponentLookup.ActivityLookup(context)
            BroadcastReceiver::class.java.isAssignableFrom(Activity::class.java) -> ComponentLookup.ReceiverLookup(context)
            else -> throw IllegalArgumentException(Activity::class.java.name)
        }
        lookup as ComponentLookup.ActivityLookup
    }

    /**
     * Cancelled by dispose and read by resumed and resumedActivity.
     */
    internal val lifecycleTracker = ResumeTracker(client)

    override fun toString(): String {
        return Describer.simpleNameOf(this, "ClientManager")
    }

    /**
     * An integrator mismatch or a disposed client raises here, before anything is disposed.
     */
    override fun withOptions(options: ClientOptions): Client {
        //-- Validate integrator is unchanged
        validateIntegrator(options.integrator.id, options.integrator.merchant, options.integrator.credentials)?.raiseFailureException()

        //-- Dispose client if need be (i.e. resume, handler, options or compatibility has changed)
        val current = client.options
        // A change in any of these values, or a request, failure or connection handler being added
        // or removed, disposes the client. Replacing one non-null handler of those three with
        // another does not.
        if (current.resumed != options.resumed ||
            current.activityToResume != options.activityToResume ||
            current.resumedDeadline != options.resumedDeadline ||
            current.compatibility != options.compatibility ||
            current.stickiness != options.stickiness ||
            current.handler != options.handler ||
            current.logOptions?.logLevel != options.logOptions?.logLevel ||
            current.logOptions?.dir != options.logOptions?.dir ||
            current.logOptions?.outputType != options.logOptions?.outputType ||
            (current.requestHandler == null) != (options.requestHandler == null) ||
            (current.failureHandler == null) != (options.failureHandler == null) ||
            (current.connectionHandler == null) != (options.connectionHandler == null)
        ) {
            dispose()
        }

        //-- Return the current client or a new one for the given options
        return Renbeza.clientOrNew(options = { options })
    }

}
