/*
 * Assembles one outgoing request message from an action, its options, an optional failure and a
 * payload. setAction fills the builder's state from a client request. build may then run once:
 * under the builder's lock it merges the resolved action bundle, failure bundle, position data and
 * marshalled result into one map. Outside the lock it starts a message, either from a cached
 * message or from the resolution key. The nested factory creates builders that share one resolver,
 * mapper and marshaller.
 */
package app.client.request

import android.os.PersistableBundle
import app.client.core.ActionContext
import app.client.core.ClientRequest
import app.client.core.RequestFailure
import app.client.core.RequestOptionsImpl
import app.activity.tasks.BundleHolder
import app.activity.tasks.ConfigKeys
import app.activity.tasks.PriorityLevels
import app.activity.tasks.ActivityTask
import app.bundle.message.Destination
import app.bundle.message.Resolution
import app.bundle.message.RequestMessage
import app.bundle.message.Version
import app.bundle.message.set
import io.renbeza.client.Action

internal class RequestBuilder<A : Action<*>>(
    val resolver: ActionResolver,
    val responseParser: ResultMapper,
    val executor: ActionMarshaller<A>?,
    val key: Resolution?,
    val version: Version?,
) {
    var requestId: String? = null
    var options: RequestOptionsImpl? = null
    var action: ClientRequest? = null
    var posData: PersistableBundle? = null
    var failure: RequestFailure? = null
    var actionInfo: ActionContext<A>? = null
    var payload: Any? = null
    var cachedResult: RequestMessage? = null
    var built = false

    /**
     * The action's destination wins; the options' source is used only when the action has none,
     * and the result is null if neither exists.
     */
    fun destination(): Destination? = action?.destination ?: options?.source

    @Suppress("UNCHECKED_CAST")
    fun setAction(action: ClientRequest): RequestBuilder<A> {
        this.action = action
        actionInfo = action.actionInfo as ActionContext<A>
        val options = action.options
        // The stored options are the result of lockAndCopy(1, true), while posData is read from
        // the action's own options object.
        this.options = options?.lockAndCopy(1, true)
        posData = options?.posData
        return this
    }

    fun build(context: RequestContext): RequestMessage? {
        val id = context.request?.requestId
        val bundle = synchronized(this) {
            // The flag is checked and set inside the same lock, so only the first of several build
            // calls, even concurrent ones, gets past this check; later calls throw a code 310
            // failure.
            if (built) throw RequestFailure(
                code = 310,
                failureMessage = "already built",
            ).asFailureException(action)

            // A request id from the context replaces the stored one only when it is non-null.
            if (id != null) requestId = id

            built = true
            listOf(
                BundleHolder.actionKey to resolver.resolve(
                    requestId = requestId,
                    action = action,
                    options = options,
                    task = when {
                        // A failure always yields FAILED. Otherwise, a key whose major level
                        // matches level150 or level200 yields ACK, and any other key, including a
                        // null one, yields SUCCEEDED.
                        failure != null -> ActivityTask.FAILED
                        key?.major == PriorityLevels.level150.major -> ActivityTask.ACK
                        key?.major == PriorityLevels.level200.major -> ActivityTask.ACK
                        else -> ActivityTask.SUCCEEDED
                    },
                    version = version,
                ),
                BundleHolder.failureKey to responseParser.toBundle(failure, version),
                BundleHolder.posKey to posData,
            ).mapNotNull { (k, v) ->
                v ?: return@mapNotNull null
                // Pairs whose value is null are dropped; for example, with no failure, toBundle
                // returns null and the map has no failure entry.
                k to v
            }.toMap().toMutableMap().also {
                val info = actionInfo
                val result = if (info != null) {
                    // With action info present, both key and version must be non-null or the !!
                    // throws. A null executor leaves the result null.
                    executor?.marshal(
                        mediaType = key!!,
                        destination = destination(),
                        action = info,
                        obj = payload,
                        version = version!!,
                    )
                } else {
                    // Without action info, a non-null payload is wrapped in a fresh bundle under
                    // OBJECT_KEY.
                    payload?.let { payload ->
                        PersistableBundle().apply {
                            this[ConfigKeys.OBJECT_KEY] = payload
                        }
                    }
                }
                if (result != null) it[BundleHolder.resultKey] = result
            }
        }

        // Runs outside the lock; a cached message is answered with the new bundle, keeping its
        // sequence.
        val cached = cachedResult
        if (cached != null) {
            return context.messageFactory.startRequest(cached, bundle, cached.route, cached.name)
        }
        // Without a cached message, the key must be non-null, and the message is started under the
        // name "request".
        return context.messageFactory.startWithResolution(key!!, bundle, version, "request")
    }

    internal class RequestBuilderFactory<A : Action<*>> constructor(
        val actionResolver: ActionResolver,
        val resultParser: ResultMapper,
        private val actionExecutor: ActionMarshaller<A>,
    ) {
        /**
         * A single marshaller fills all three roles, so ActionMarshaller<A> must also be an
         * ActionResolver and a ResultMapper.
         */
        constructor(marshaller: ActionMarshaller<A>) : this(
            actionResolver = marshaller,
            resultParser = marshaller,
            actionExecutor = marshaller
        )

        fun create(
            key: Resolution?,
            version: Version?,
        ) =
            RequestBuilder(
                actionResolver,
                resultParser,
                actionExecutor,
                key,
                version
            )
    }
}
