// Stand-in for the Renbeza payment app (package io.renbeza, service io.renbeza.ServerService) that
// the library binds to. It answers every action the library sends over a Messenger, in the message
// and bundle layouts of the library's router, marshallers and Marshaller (the header), doing the
// work on the state it keeps (RenbezaState). On a device it would be the separate payment app; under
// Robolectric the test or example registers it with the package manager and hands its binder to
// bindService.
package io.renbeza

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.PersistableBundle
import android.os.RemoteException
import android.util.Log
import app.activity.tasks.ActivityTask
import app.activity.tasks.BundleHolder
import app.activity.tasks.ConfigKeys
import app.activity.tasks.PrefKeys
import app.activity.tasks.PrefKeys.DestinationKeys
import app.activity.tasks.PriorityLevels
import app.activity.tasks.FailureKeys
import app.activity.tasks.SizeBuckets
import app.activity.tasks.SmallBuckets
import app.bundle.message.BundleKey
import app.bundle.message.ChunkDetails
import app.bundle.message.MessageUtils
import app.bundle.message.Resolution
import app.bundle.message.Version
import app.bundle.message.get
import app.bundle.message.getValue
import app.bundle.message.set
import app.client.request.HeaderKeys
import app.component.config.ChunkKeys
import app.sdk.base.bundle.protocol.ValueFields
import app.sdk.base.bundle.protocol.fields.LoginFields
import app.sdk.base.bundle.protocol.fields.RenbezaKeyFields
import app.sdk.base.bundle.protocol.fields.StoreFields
import app.sdk.base.bundle.protocol.text.NameFields
import app.sdk.common.ipc.protocol.ActionIds
import app.sdk.common.ipc.protocol.RequestSections
import app.sdk.common.ipc.protocol.keys.ActionIdKeys
import app.sdk.common.ipc.protocol.keys.AmountKeys
import app.sdk.common.ipc.protocol.keys.BatchKeys
import app.sdk.common.ipc.protocol.keys.PagingKeys
import app.sdk.common.ipc.protocol.keys.SchemeKeys
import app.sdk.common.ipc.protocol.keys.TransactionKeys
import app.sdk.common.ipc.protocol.request.RequestKeys
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.transaction.TransactionFailures
import java.util.Currency
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

class ServerService : Service() {

    /** What the app keeps; a host or test may look at it or change it. */
    val state = RenbezaState()

    /** The requests the app gave an id, by id. */
    private val requests = HashMap<String, AppRequest>()

    /** The steps waiting for the client's answer, by their sequence. */
    private val steps = HashMap<Int, Step>()

    private var stepSequence = 0

    /** The transaction waiting for a step answer; another one meanwhile is refused as busy. */
    private var busy: AppRequest? = null

    private val messenger = Messenger(Handler(Looper.getMainLooper()) { message ->
        try {
            handle(Incoming(message))
        } catch (e: Exception) {
            Log.e(TAG, "Cannot handle: $message", e)
        }
        true
    })

    private val endpoint by lazy { ComponentName(this, ServerService::class.java).flattenToShortString() }

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    /**
     * A message as read from the wire: id (what), route (arg1), sequence and whether it answers a
     * message of the app (arg2), replyTo and the sections of data.
     */
    class Incoming(message: Message) {
        val id: Resolution = MessageUtils.toId(message.what)
        val route = Version(message.arg1.toShort().toInt(), message.arg1 ushr 16)
        val sequence = abs(message.arg2)
        val reply = message.arg2 < 0
        val replyTo: Messenger? = message.replyTo
        val sections = HashMap<BundleKey<PersistableBundle>, PersistableBundle>()

        init {
            val data = message.peekData()
            if (data != null) {
                data.classLoader = ServerService::class.java.classLoader
                for (key in BundleHolder.Keys.ALL) {
                    @Suppress("DEPRECATION")
                    val section = data.getParcelable<Parcelable>(key.key) as? PersistableBundle
                    if (section != null && !section.isEmpty) sections[key] = section
                }
            }
        }

        val header: PersistableBundle? get() = sections[BundleHolder.Keys.PRIMARY]
        val args: PersistableBundle get() = sections[BundleHolder.resultKey] ?: PersistableBundle.EMPTY
        val failure: PersistableBundle? get() = sections[BundleHolder.failureKey]
        val node: PersistableBundle? get() = header?.getValue(PrefKeys.nodeKey, route)
        val requestId: String? get() = node?.getValue(DestinationKeys.nameKey, route)
        val task: String? get() = header?.getValue(HeaderKeys.task, route)

        /** A request option: from the options section, else (older routes) the header itself. */
        fun <T> option(key: BundleKey<T>): T? =
            header?.getValue(RequestSections.options, route)?.getValue(key, route) ?: header?.getValue(key, route)

        fun <T> arg(key: BundleKey<T>): T? = args.getValue(key, route)
    }

    /**
     * A request the app gave an id: the action it is for, its destination as messages carry it
     * ([node]), the action message being processed ([origin]) and its final answer once done.
     */
    class AppRequest(val id: String, val action: Resolution) {
        var node: PersistableBundle = PersistableBundle().apply {
            this[DestinationKeys.resolutionKey] = action.major shl 8 or action.minor
            this[DestinationKeys.nameKey] = id
            this[DestinationKeys.aliasKey] = id
            this[DestinationKeys.timestampKey] = System.currentTimeMillis()
        }
        var origin: Incoming? = null
        var updates = false
        var step: Step? = null
        var done: Answer? = null
        var aborted = false
    }

    /** A step the app asked of the client for [request], answered through [onAnswer]. */
    class Step(val request: AppRequest, val id: Resolution, val sequence: Int, val onAnswer: (Incoming) -> Unit)

    /** The final answer of a request: its result or failure section, and the destination sent. */
    class Answer(val result: PersistableBundle?, val failure: PersistableBundle?, val node: PersistableBundle)

    private fun handle(incoming: Incoming) {
        val header = incoming.header
        when {
            incoming.replyTo == null -> Log.w(TAG, "No reply target: ${incoming.id}")
            incoming.reply -> answered(incoming)
            header == null -> replyFailure(incoming, 310, 1005, "no header")
            incoming.task == ActivityTask.FAILED.name || incoming.failure != null -> abort(incoming)
            else -> {
                val request = incoming.requestId?.let { requests[it] }
                when {
                    incoming.id.major == PriorityLevels.level100.major -> obtain(incoming, actionOf(incoming))
                    incoming.id.major == PriorityLevels.level110.major -> status(incoming, request)
                    incoming.id == PriorityLevels.level50 -> tags(incoming)
                    // An action without a request id the app gave asks for one (and so does the handshake).
                    request == null -> obtain(incoming, incoming.id)
                    else -> process(incoming, request)
                }
            }
        }
    }

    // ---- Requests ----

    /** The action a REQUEST step names in its arguments. */
    private fun actionOf(incoming: Incoming): Resolution? {
        val major = incoming.arg(ActionIdKeys.major)
        val minor = incoming.arg(ActionIdKeys.minor)
        return if (major != null && minor != null) Resolution(major, minor) else null
    }

    /**
     * Gives a new request id for the [action]: the answer is the REQUEST step of the action's
     * family, naming the id in the destination and in the result.
     */
    private fun obtain(incoming: Incoming, action: Resolution?) {
        if (action == null || actions[action] == null) return replyFailure(incoming, 310, 1006, "unknown action: $action")
        val request = AppRequest(UUID.randomUUID().toString().replace("-", ""), action)
        requests[request.id] = request
        val result = PersistableBundle().apply {
            if (action.minor == SizeBuckets.bucket0.minor) this[NameFields.name] = request.id
            else this[RequestKeys.requestId] = request.id
        }
        val id = PriorityLevels.level100.copy(minor = action.minor)
        send(incoming.replyTo, id, routeFor(incoming.route), incoming.sequence, true, request.node, ActivityTask.SUCCEEDED, result, null)
    }

    /** Answers the final answer of a request that is done (STATUS). */
    private fun status(incoming: Incoming, request: AppRequest?) {
        val done = request?.done
        when {
            request == null -> replyFailure(incoming, 1801, null, "unknown request: ${incoming.requestId}")
            done != null -> reply(incoming, done.node, if (done.failure != null) ActivityTask.FAILED else ActivityTask.SUCCEEDED, done.result, done.failure)
            request.origin != null -> replyFailure(incoming, 110, 60, "processing: ${request.id}", null)
            else -> replyFailure(incoming, 1802, null, "not processed: ${request.id}")
        }
    }

    /**
     * The client gives up a request: one not done yet ends with failure 800 (its action message
     * gets that answer), and the abort is answered with whether it took effect.
     */
    private fun abort(incoming: Incoming) {
        val request = incoming.requestId?.let { requests[it] }
        val abortable = request != null && request.done == null
        if (request != null && abortable) {
            request.aborted = true
            request.step?.let { steps.remove(it.sequence) }
            request.step = null
            val detail = incoming.failure?.getValue(FailureKeys.detailKey, incoming.route)
            fail(request, 800, detail, "aborted")
        }
        reply(incoming, request?.node ?: incoming.node, ActivityTask.ACK, PersistableBundle().apply { this[ValueFields.value] = abortable }, null)
    }

    private fun tags(incoming: Incoming) {
        @Suppress("UNCHECKED_CAST")
        val tags = incoming.args.getValue(ConfigKeys.OBJECT_KEY, incoming.route) as? Array<String>
        tags?.let { state.tags += it }
        reply(incoming, incoming.node, ActivityTask.SUCCEEDED, PersistableBundle().apply { this[ConfigKeys.OBJECT_KEY] = tags != null }, null)
    }

    /**
     * Runs the action of the message for its request. A request done once is not run again:
     * transactions and logins answer as before.
     */
    private fun process(incoming: Incoming, request: AppRequest) {
        val action = actions[incoming.id] ?: return replyFailure(incoming, 310, 1006, "unknown action: ${incoming.id}")
        incoming.node?.let { node -> request.node = PersistableBundle(request.node).apply { putAll(node); this[DestinationKeys.nameKey] = request.id } }
        val done = request.done
        when {
            done != null && (request.aborted || incoming.id in once) ->
                reply(incoming, done.node, if (done.failure != null) ActivityTask.FAILED else ActivityTask.SUCCEEDED, done.result, done.failure)
            request.origin != null -> replyFailure(incoming, 110, 60, "processing: ${request.id}", null)
            incoming.id in transactions && busy.let { it != null && it !== request } -> replyFailure(incoming, 110, 60, "busy: ${busy?.id}", null)
            else -> {
                request.origin = incoming
                request.updates = incoming.option(HeaderKeys.processingUpdates) == true
                action(request, incoming)
            }
        }
    }

    /** Ends the request with its [result]; [node] is the destination sent with it. */
    private fun finish(request: AppRequest, result: PersistableBundle?, node: PersistableBundle = request.node) =
        end(request, Answer(result, null, node))

    /** Ends the request with a failure of the app. */
    private fun fail(request: AppRequest, code: Int, detail: Int?, reason: String, count: Int? = -200) =
        end(request, Answer(null, failureBundle(code, detail, reason, request.node, request.id, count), request.node))

    private fun end(request: AppRequest, answer: Answer) {
        request.done = answer
        if (busy === request) busy = null
        val origin = request.origin ?: return
        request.origin = null
        reply(origin, answer.node, if (answer.failure != null) ActivityTask.FAILED else ActivityTask.SUCCEEDED, answer.result, answer.failure)
    }

    /** Asks the client a step of the request; the answer goes to [onAnswer]. */
    private fun step(request: AppRequest, id: Resolution, payload: PersistableBundle, onAnswer: (Incoming) -> Unit) {
        val origin = request.origin ?: return
        val step = Step(request, id, ++stepSequence, onAnswer)
        steps[step.sequence] = step
        request.step = step
        send(origin.replyTo, id, routeFor(origin.route), step.sequence, false, request.node, ActivityTask.ACK, payload, null)
    }

    /** Tells the client how processing goes, if it asked for processing updates; not answered. */
    private fun update(request: AppRequest, text: String) {
        val origin = request.origin ?: return
        if (!request.updates) return
        val id = Resolution(PriorityLevels.level150.major, request.action.minor)
        send(origin.replyTo, id, routeFor(origin.route), ++stepSequence, false, request.node, ActivityTask.ACK,
            PersistableBundle().apply { this[ValueFields.value] = text }, null)
    }

    /** An answer to a step; a refused step (failure or task FAILED) ends its request with that failure. */
    private fun answered(incoming: Incoming) {
        val step = steps.remove(incoming.sequence)
        if (step == null) {
            // Answers to processing updates, and late answers, need nothing.
            Log.d(TAG, "Answer to no step: ${incoming.id} ${incoming.sequence}")
            return
        }
        val request = step.request
        request.step = null
        val failure = incoming.failure
        if (failure != null || incoming.task == ActivityTask.FAILED.name) {
            val code = failure?.getValue(FailureKeys.codeKey, incoming.route) ?: 800
            val detail = failure?.getValue(FailureKeys.detailKey, incoming.route)
            fail(request, code, detail, failure?.getValue(FailureKeys.reasonKey, incoming.route) ?: "refused: ${step.id}")
        } else {
            step.onAnswer(incoming)
        }
    }

    // ---- Messages out ----

    /** The version to answer in: the client's if the app speaks it, else the app's highest. */
    private fun routeFor(route: Version): Version = if (route in state.versions) route else state.versions.max()

    private fun reply(to: Incoming, node: PersistableBundle?, task: ActivityTask, result: PersistableBundle?, failure: PersistableBundle?) =
        send(to.replyTo, to.id, routeFor(to.route), to.sequence, true, node, task, result, failure)

    private fun replyFailure(to: Incoming, code: Int, detail: Int?, reason: String, count: Int? = -200) =
        reply(to, to.node, ActivityTask.FAILED, null, failureBundle(code, detail, reason, to.node, to.requestId, count))

    private fun send(
        target: Messenger?, id: Resolution, route: Version, sequence: Int, reply: Boolean,
        node: PersistableBundle?, task: ActivityTask, result: PersistableBundle?, failure: PersistableBundle?,
    ) {
        if (target == null) return
        val message = Message.obtain()
        message.what = id.major shl 8 or id.minor
        message.arg1 = route.major shl 16 or route.minor
        message.arg2 = if (reply) -sequence else sequence
        message.replyTo = messenger
        message.data.putParcelable(BundleHolder.Keys.PRIMARY.key, header(node, task))
        if (result != null && !result.isEmpty) message.data.putParcelable(BundleHolder.resultKey.key, result)
        if (failure != null) message.data.putParcelable(BundleHolder.failureKey.key, failure)
        try {
            target.send(message)
        } catch (e: RemoteException) {
            Log.w(TAG, "Cannot send: $id", e)
        }
    }

    /**
     * The header of every message of the app: the request it is about, the task state, the app's
     * clock, its endpoint, its descriptor and its capabilities (Marshaller's layout).
     */
    private fun header(node: PersistableBundle?, task: ActivityTask) = PersistableBundle().apply {
        val store = state.store
        this[PrefKeys.nodeKey] = node
        this[HeaderKeys.task] = task.name
        this[HeaderKeys.timestamp] = System.currentTimeMillis()
        this[ConfigKeys.endPointKey] = endpoint
        this[HeaderKeys.protocolVersion] = RenbezaState.PROTOCOL_VERSION
        this[HeaderKeys.sdkName] = RenbezaState.APP_NAME
        this[HeaderKeys.sdkVersion] = RenbezaState.APP_VERSION
        this[HeaderKeys.appId] = RenbezaState.APP_ID
        this[HeaderKeys.appName] = RenbezaState.APP_NAME
        this[HeaderKeys.appVersion] = RenbezaState.APP_VERSION
        this[HeaderKeys.authenticated] = state.user != null
        this[HeaderKeys.acquirer] = store?.let(::acquirerBundle)
        this[HeaderKeys.terminalId] = store?.terminalId
        this[HeaderKeys.store] = store?.let(::storeBundle)
        this[HeaderKeys.cancellationInterval] = state.cancellationInterval
        this[HeaderKeys.privileges] = state.privileges.map { it.name }.toTypedArray()
        this[HeaderKeys.applicationIds] = listBundle(state.cards.map(::aidBundle), false)
        this[HeaderKeys.defaultScheme] = state.cards.firstOrNull()?.let { schemeBundle(it.scheme) }
        this[HeaderKeys.schemes] = listBundle(state.cards.map { schemeBundle(it.scheme) }, false)
        this[HeaderKeys.locales] = state.locales.map { it.toLanguageTag() }.toTypedArray()
        this[HeaderKeys.currencies] = state.currencies.map { it.currencyCode }.toTypedArray()
    }

    /** The same destination, naming the chunk [scope] of a list it answers. */
    private fun withScope(node: PersistableBundle, scope: ChunkDetails) = PersistableBundle(node).apply {
        this[DestinationKeys.scopeKey] = PersistableBundle().apply {
            this[ChunkKeys.totalKey] = scope.chunk
            this[ChunkKeys.currentKey] = scope.start
            this[ChunkKeys.limitKey] = scope.end
            this[ChunkKeys.enabledKey] = scope.capped
            this[ChunkKeys.completeKey] = scope.last
        }
    }

    /**
     * The chunk of [items] the message asks for (chunk 0 if it names none), [size] items a chunk;
     * its scope's end is the size of the whole list.
     */
    private fun <T> chunkOf(incoming: Incoming, items: List<T>, size: Int): Pair<List<T>, ChunkDetails> {
        val chunk = incoming.node?.getValue(DestinationKeys.scopeKey, incoming.route)?.getValue(ChunkKeys.totalKey, incoming.route) ?: 0
        val start = (chunk * size).coerceAtMost(items.size)
        val end = (start + size).coerceAtMost(items.size)
        return items.subList(start, end) to ChunkDetails(chunk, start, items.size, false, end >= items.size)
    }

    // ---- Actions ----

    /** Actions whose effect happens once per request; a repeated message gets the same answer. */
    private val once = setOf(
        SizeBuckets.bucket3000, SizeBuckets.bucket1000,
        SmallBuckets.bucket1000, SmallBuckets.bucket2000, SmallBuckets.bucket3000, SmallBuckets.bucket4000,
    )

    /** The transactions, of which one at a time waits for the client. */
    private val transactions = setOf(SmallBuckets.bucket1000, SmallBuckets.bucket2000, SmallBuckets.bucket3000, SmallBuckets.bucket4000)

    private val actions: Map<Resolution, (AppRequest, Incoming) -> Unit> = mapOf(
        SizeBuckets.bucket4100 to ::getStore,
        SizeBuckets.bucket2000 to ::getStores,
        SizeBuckets.bucket4200 to ::getRuntime,
        SizeBuckets.bucket4900 to ::getKey,
        SizeBuckets.bucket5000 to ::launch,
        SizeBuckets.bucket3000 to ::login,
        SizeBuckets.bucket3010 to ::loginAt,
        SizeBuckets.bucket1000 to ::configure,
        SizeBuckets.bucket1010 to ::configureAt,
        SmallBuckets.bucket1000 to { r, m -> pay(r, m, TransactionTypes.PURCHASE.name) },
        SmallBuckets.bucket2000 to { r, m -> pay(r, m, TransactionTypes.REFUND.name) },
        SmallBuckets.bucket3000 to ::cancel,
        SmallBuckets.bucket4000 to ::loyalty,
        SmallBuckets.bucket10000 to ::getTransaction,
        SmallBuckets.bucket10010 to ::getReceipt,
        SmallBuckets.bucket10100 to ::getBatches,
        SmallBuckets.bucket10200 to ::getTransactions,
    )

    /** GetStore and GetCapabilities (one id): the configured store; the capabilities are in the header. */
    private fun getStore(request: AppRequest, incoming: Incoming) = finish(request, state.store?.let(::storeBundle))

    private fun getStores(request: AppRequest, incoming: Incoming) {
        val (stores, scope) = chunkOf(incoming, state.stores, state.storePageSize)
        finish(request, page(stores.map(::storeBundle), scope), withScope(request.node, scope))
    }

    /** The runtime traits that are not valid: no user logged in, no store configured, the key expired. */
    private fun getRuntime(request: AppRequest, incoming: Incoming) = finish(request, PersistableBundle().apply {
        this[ValueFields.value] = listOfNotNull(
            "login".takeIf { state.user == null },
            "store".takeIf { state.store == null },
            "key".takeIf { System.currentTimeMillis() > state.keyExpires },
        ).toTypedArray()
    })

    private fun getKey(request: AppRequest, incoming: Incoming) {
        val type = incoming.arg(RenbezaKeyFields.type) ?: RenbezaKeyTypes.PASSWORD.name
        if (type != RenbezaKeyTypes.PASSWORD.name) return fail(request, 310, 1062, "no key: $type")
        finish(request, keyBundle())
    }

    private fun keyBundle() = PersistableBundle().apply {
        this[RenbezaKeyFields.type] = RenbezaKeyTypes.PASSWORD.name
        this[RenbezaKeyFields.name] = RenbezaState.KEY_NAME
        this[RenbezaKeyFields.timestamp] = state.keyExpires
        this[RenbezaKeyFields.data] = state.keyPair.public.encoded
    }

    private fun launch(request: AppRequest, incoming: Incoming) {
        state.launches++
        finish(request, PersistableBundle().apply { this[ValueFields.value] = true })
    }

    /**
     * Logs in with credentials the client gives in the credentials step, the password encrypted
     * with the app's key; without force a logged-in app stays logged in.
     */
    private fun login(request: AppRequest, incoming: Incoming) {
        if (state.user != null && incoming.arg(LoginFields.force) != true) {
            return finish(request, PersistableBundle().apply { this[ValueFields.value] = true })
        }
        val ask = keyBundle().apply { this[ValueFields.value] = 0 }
        step(request, SizeBuckets.bucket3100, ask) { answer ->
            val username = answer.arg(LoginFields.username)?.let { String(it) }
            val keyName = answer.arg(RenbezaKeyFields.name)
            val password = answer.arg(LoginFields.password)?.let { chars ->
                runCatching {
                    val bytes = ByteArray(chars.size) { chars[it].code.toByte() }
                    String(if (keyName != null) state.decrypt(bytes) else bytes, Charsets.UTF_8)
                }.getOrNull()
            }
            update(request, "checking credentials: $username")
            if (username != null && keyName in listOf(null, RenbezaState.KEY_NAME) && password != null && state.users[username] == password) {
                state.user = username
                finish(request, PersistableBundle().apply { this[ValueFields.value] = true })
            } else {
                state.user = null
                fail(request, 10500, null, "invalid credentials: $username")
            }
        }
    }

    /** The login happens in the app, at once, as its own user. */
    private fun loginAt(request: AppRequest, incoming: Incoming) {
        update(request, "logging in: ${RenbezaState.USERNAME}")
        state.user = RenbezaState.USERNAME
        finish(request, PersistableBundle().apply { this[ValueFields.value] = true })
    }

    /**
     * Offers the stores, then confirms the chosen one (which answers with its limit) and
     * configures it.
     */
    private fun configure(request: AppRequest, incoming: Incoming) {
        step(request, SizeBuckets.bucket1100, listBundle(state.stores.map(::storeBundle), true)) { answer ->
            val id = answer.arg(StoreFields.id)
            val store = state.stores.firstOrNull { it.id.toString() == id }
                ?: return@step fail(request, 310, 1060, "store not offered: $id")
            update(request, "store chosen: ${store.name}")
            step(request, SizeBuckets.bucket1200, storeBundle(store)) { confirmed ->
                store.limit = confirmed.arg(StoreFields.limit) ?: 0
                state.store = store
                finish(request, storeBundle(store))
            }
        }
    }

    /** Configuration happens in the app, at once: it keeps its store, or takes the first. */
    private fun configureAt(request: AppRequest, incoming: Incoming) {
        val store = state.store ?: state.stores.first().also { state.store = it }
        finish(request, storeBundle(store))
    }

    /** A payment or refund: the card is read, the amount is the one sent or typed in the app. */
    private fun pay(request: AppRequest, incoming: Incoming, type: String) {
        val store = state.store ?: return fail(request, TransactionFailures.TRANSACTION_FAILED, null, "not configured")
        val card = state.cardFor(schemeOf(incoming)) ?: return fail(request, 310, 1061, "scheme not supported: ${schemeOf(incoming)}")
        update(request, "card read: ${card.scheme.name} ${card.partialPan}")
        val amount = amountOf(incoming.args, incoming.route) ?: state.typedAmount(store).also { update(request, "amount entered: $it") }
        transact(request, incoming, type, amount, card, false)
    }

    /** A loyalty transaction: the card is read, then the client gives the amount for it. */
    private fun loyalty(request: AppRequest, incoming: Incoming) {
        val card = state.cardFor(schemeOf(incoming)) ?: return fail(request, 310, 1061, "scheme not supported: ${schemeOf(incoming)}")
        busy = request
        step(request, ActionIds.CARD, cardBundle(card)) { answer ->
            val amount = amountOf(answer.args, answer.route) ?: return@step fail(request, TransactionFailures.TRANSACTION_LOYALTY_UNAVAILABLE, null, "no amount")
            transact(request, incoming, TransactionTypes.PURCHASE.name, amount, card, true)
        }
    }

    /** Records the transaction at the configured store; it is declined above the store's limit. */
    private fun transact(request: AppRequest, incoming: Incoming, type: String, amount: Amount, card: RenbezaCard, loyalty: Boolean) {
        val store = state.store ?: return fail(request, TransactionFailures.TRANSACTION_FAILED, null, "not configured")
        if (amount.value <= 0 || amount.currency !in state.currencies) return fail(request, 310, 1063, "invalid amount: $amount")
        val declined = store.limit in 1 until amount.value
        val locale = (incoming.option(RequestKeys.cardHolderLocale) ?: incoming.option(HeaderKeys.appLocale))
            ?.let { Locale.forLanguageTag(it) } ?: store.locale
        val stan = state.nextStan()
        val transaction = RenbezaTransaction(
            request.id,
            incoming.arg(TransactionKeys.posReferenceNumber),
            type,
            if (declined) TransactionStates.DECLINED.name else TransactionStates.COMPLETED.name,
            amount,
            card,
            loyalty,
            store,
            System.currentTimeMillis(),
            incoming.option(RequestKeys.batchType) ?: "STANDARD",
            stan,
            "R$stan",
            if (store.requirePin || amount.value >= state.cvmLimit) "PIN" else "NO_CVM",
            locale,
            incoming.sections[BundleHolder.posKey],
        )
        state.transactions += transaction
        update(request, "${transaction.state}: ${amount.value} ${amount.currency}")
        finish(request, transactionBundle(transaction))
    }

    /** Cancels the transaction of the request named, else the latest transaction. */
    private fun cancel(request: AppRequest, incoming: Incoming) {
        val id = incoming.arg(RequestKeys.requestId)
        val transaction = (if (id != null) state.transactions.lastOrNull { it.requestId == id } else state.transactions.lastOrNull())
            ?: return fail(request, TransactionFailures.TRANSACTION_NOT_FOUND, null, "no transaction: $id")
        if (transaction.state != TransactionStates.COMPLETED.name || System.currentTimeMillis() - transaction.time > state.cancellationInterval) {
            return fail(request, TransactionFailures.TRANSACTION_NOT_CANCELABLE, null, "not cancelable: ${transaction.requestId} ${transaction.state}")
        }
        transaction.state = CANCELLED
        finish(request, transactionBundle(transaction))
    }

    private fun getTransaction(request: AppRequest, incoming: Incoming) {
        val id = incoming.arg(RequestKeys.requestId)
        val transaction = state.transactions.lastOrNull { it.requestId == id } ?: return fail(request, TransactionFailures.TRANSACTION_NOT_FOUND, null, "no transaction: $id")
        finish(request, transactionBundle(transaction))
    }

    private fun getReceipt(request: AppRequest, incoming: Incoming) {
        val id = incoming.arg(RequestKeys.requestId)
        val transaction = state.transactions.lastOrNull { it.requestId == id } ?: return fail(request, TransactionFailures.TRANSACTION_NOT_FOUND, null, "no transaction: $id")
        // A receipt in the card holder's locale when the client asks for one.
        val locale = incoming.option(RequestKeys.cardHolderLocale)?.let { Locale.forLanguageTag(it) } ?: transaction.locale
        finish(request, receiptBundle(transaction, locale))
    }

    private fun getBatches(request: AppRequest, incoming: Incoming) =
        finish(request, listBundle(state.transactions.groupBy { it.batchNumber }.values.map(::batchBundle), true))

    /** The transactions, of one batch if named, newest first, in chunks. */
    private fun getTransactions(request: AppRequest, incoming: Incoming) {
        val batch = incoming.arg(BatchKeys.number)
        val all = state.transactions.filter { batch == null || it.batchNumber.equals(batch, ignoreCase = true) }.asReversed()
        val (transactions, scope) = chunkOf(incoming, all, state.transactionPageSize)
        finish(request, page(transactions.map(::transactionBundle), scope), withScope(request.node, scope))
    }

    /**
     * One page of a list with its page info. Store and transaction lists carry it in the same
     * keys (PageFields and PagingKeys are both ConfigKeys.MixedKeys).
     */
    private fun page(items: List<PersistableBundle>, scope: ChunkDetails) = listBundle(items, true).apply {
        this[PagingKeys.page] = scope.chunk
        this[PagingKeys.count] = scope.start
        this[PagingKeys.total] = scope.end
        this[PagingKeys.partial] = scope.capped
        this[PagingKeys.last] = scope.last
    }

    private fun schemeOf(incoming: Incoming): Scheme? =
        incoming.arg(SchemeKeys.id)?.takeIf { it != Scheme.NO_SCHEME.id }?.let { Scheme(it, incoming.arg(SchemeKeys.name)) }

    private fun amountOf(bundle: PersistableBundle, route: Version): Amount? {
        val value = bundle.getValue(AmountKeys.value, route) ?: return null
        val currency = bundle.getValue(AmountKeys.currency, route) ?: return null
        return runCatching { Amount(value, Currency.getInstance(currency)) }.getOrNull()
    }

    companion object {
        private const val TAG = "RenbezaStandIn"
        const val CANCELLED = "CANCELLED"
    }
}
