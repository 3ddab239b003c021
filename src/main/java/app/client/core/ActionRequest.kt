package app.client.core

import android.content.ComponentName
import app.bundle.message.Destination
import app.log.SoftLog
import app.util.Describer
import app.util.Timestamp
import io.renbeza.client.Action
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import java.util.Date

/** The request id others name it by. */
internal typealias ClientRequest = ActionRequest

/**
 * A request for an action that the Renbeza app has given an id, the [destination]'s name. Its
 * [manager] sends it on [process] and keeps its [state].
 */
internal class ActionRequest(
    override val manager: Manager<Action<*>>,
    destination: Destination,
    override val options: RequestOptionsImpl,
    val context: ActionContext<*>,
    val code: Long?,
    val componentName: ComponentName?,
    val timestamp: Timestamp?,
    val token: Any?
) : Request {

    private val owner get() = manager as RequestManager<*>

    /** The app's name of the request; a list's request names the chunk it asks for next. */
    @Volatile
    var destination: Destination = destination

    /** The action and its descriptor. */
    val source get() = context

    val actionInfo get() = context

    val requestInfo get() = destination

    override val id: String get() = destination.name

    /** The key the registry keeps the request under. */
    val key: String get() = destination.key

    val requestName: String get() = destination.alias

    override val requestCode: Long? get() = code

    override val action: Action<*> get() = context.action

    @Volatile
    override var state: RequestState = RequestState.CREATED

    /** Set once the request has ended and left the registry. */
    @Volatile
    var disposed = false

    /** True while the app's onRequest runs for it. */
    @Volatile
    var isCancelled = false

    /** True while the app answers a step of it. */
    @Volatile
    var dispatching = false
        private set

    /** The failure of an abort the library forced, such as one in the background. */
    @Volatile
    var coercion: RequestFailure? = null

    var processedAt: Date? = null

    /** Sets the options before the defaults are filled in, when the request is processed. */
    var onOptions: ((RequestOptionsImpl) -> Unit)? = null

    var attempts: Int? = null

    /** A request for one chunk of a list. */
    val chunked: Boolean get() = destination.scope != null

    /** The capabilities of the session the app gave the request in. */
    override val capabilities: CapabilitiesImpl = owner.client.clientManager.currentState()!!

    override val mustRemainInBackground: Boolean get() = context.config.mustRemainInBackground

    override val log: Logger get() = manager.log

    val logger: SoftLog get() = owner.log

    val client: ClientImpl get() = owner.client

    fun markDispatching(dispatching: Boolean) {
        this.dispatching = dispatching
    }

    /**
     * Whether the request ends at once when [aborted], instead of waiting for the app's answer:
     * one that was never processed, or an action that doesn't stay in the foreground.
     */
    fun immediate(aborted: Boolean): Boolean =
        state == RequestState.CREATED || !(aborted && mustRemainInBackground)

    override fun process(): Boolean = owner.process(this)

    override fun abort(detailedCode: Int, reason: String?): Boolean = owner.abort(this, detailedCode, reason, false)

    override fun toString(): String = Describer.describe(this, "Request", null, code, destination, state, action)
}
