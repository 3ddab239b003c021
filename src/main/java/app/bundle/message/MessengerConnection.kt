/*
 * Runs one messaging endpoint over an Android Messenger. Outgoing requests are turned into
 * Messages by the session config and sent. Replies arrive through a ReplyHandler whose callback
 * parses each Message and either hands it to the pending callback stored in tracker or passes it
 * to onFailure. The handler runs on the session's looper when Threads accepts it, and otherwise on
 * a daemon WorkerThread whose looper is awaited the first time the handler is needed. Closing is
 * one-way: setClosing, a failed post in ReplyHandler, the end of the worker loop and fail() all
 * mark it, and isClosed also turns true once the binder, handler or worker thread is gone.
 */
package app.bundle.message

import android.os.DeadObjectException
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log
import app.log.LevelBounds
import app.log.LogProvider
import app.log.SoftLog
import app.util.Describer
import app.util.FixedValue
import app.util.Named
import app.util.Threads
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * responseFactory is used at most once, by ReplyHandler after a failed post. onFailure receives
 * parsed messages that are not replies with a null exception, and from fail() a null message with
 * the exception.
 */
class MessengerConnection(
    private val config: BundleSession,
    private var responseFactory: ((Resolution) -> RequestMessage?)? = null,
    private val onFailure: (MessengerConnection, RequestMessage?, Exception?) -> Unit
): Named, LogProvider {

    private val options = config.options
    /**
     * Pending replies, keyed by the target messenger's binder and then by sequence; the handler
     * callback looks entries up here and fail() drains them all.
     */
    val tracker = CallbackRegistry(this)

    override val name = config.name

    override val log: SoftLog = options.log.named(name)

    /**
     * Runs for each Message delivered to the ReplyHandler, on its looper thread. The priority
     * check comes first, so dropped messages neither update lastReceiveMillis nor reach any
     * callback.
     */
    private val callback: Handler.Callback = object : Handler.Callback {
        override fun toString() = name

        override fun handleMessage(message: Message): Boolean {
            Threads.runGuarded(this@MessengerConnection) {
                val outer = config.parseMessage(message)
                val priority = outer.priority
                var warnLevel = Log.WARN
                var levelOverride = Log.ERROR
                var flagged = false
                // Priority 5 prints as 00101, has bit 1 set and is dropped. Priority 2 prints as
                // 00010 and is logged, then processed as flagged, which keeps levelOverride at
                // ERROR and selects the log format that includes the raw Message.
                if (priority != 0) {
                    // Bits 1 and 4 mark messages that are dropped after being reported.
                    val dropped = (priority and 1) == 1 || (priority and 4) == 4
                    log.print(
                        Log.ERROR,
                        "__2A84686A44FDC9A1072D7DCBCB6B5866BAB8C6368A0A118F87067912033A63C6__%s__73E8D0650560B63FC6AF7A96D1AEB3D2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        if (dropped) "__CEB3FDC789798A5356761FF34B69108E__" else "__0CE5463B655F4C6200B39C3EE44AE4D8__",
                        Integer.toBinaryString(priority).padStart(5, '0'),
                        message
                    )
                    if (dropped) return@runGuarded
                    flagged = true
                }
                val time = System.currentTimeMillis()
                // Handled messages (cached route) are left out of lastReceiveMillis, so they never
                // count as activity.
                if (!outer.isHandled) {
                    lastReceiveMillis = time
                }
                if (!flagged) {
                    // Unflagged messages log at the parsed message's own minimum level when it has
                    // LevelBounds, and otherwise at DEBUG.
                    levelOverride = (outer as? LevelBounds)?.min ?: Log.DEBUG
                }
                if (outer.isFlagged) {
                    // A reply is matched by the sender's messenger and sequence; the entry's first
                    // element is the callback SendRequestTask stored, and its timestamp is when
                    // the entry was registered.
                    val entry = tracker.takePending(outer.messenger, outer.sequence)
                    val taken = FixedValue(entry.millis, entry.value?.first)
                    val valid = taken.hasValue()
                    // The conversion from ms to ms leaves the value unchanged, e.g. an entry
                    // stored at 10000 and a reply received at 10250 give 250.
                    val elapsed = taken.timestamp?.let {
                        TimeUnit.MILLISECONDS.convert(
                            System.currentTimeMillis() - it.toLong(),
                            TimeUnit.MILLISECONDS
                        )
                    }
                    val task = taken.value
                    if (valid) {
                        if (log.isLoggable(levelOverride)) {
                            // Outside debug mode, a reply with priority 0 is logged without the
                            // raw Message.
                            val text = if (!options.isDebug && !flagged) {
                                log.format(
                                    "__4118C5ACDF61C127428A83927D651A90__%s__88DC45F5609357BBF1F669006F6A73B3__%d__BB76B7D13E356B95E1A44FC4958E8159__%s",
                                    outer.routeOptions?.name ?: "__D317F45FF4626BAA1F6923436CB6C812__",
                                    elapsed,
                                    outer
                                )
                            } else {
                                log.format(
                                    "__4118C5ACDF61C127428A83927D651A90__%s__88DC45F5609357BBF1F669006F6A73B3__%d__BB76B7D13E356B95E1A44FC4958E8159__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                    outer.routeOptions?.name ?: "__D317F45FF4626BAA1F6923436CB6C812__",
                                    elapsed,
                                    outer,
                                    message
                                )
                            }
                            if (text != null) {
                                log.write(log.tag(), levelOverride, text)
                            }
                        }
                        // The pending callback gets the parsed reply and a null exception; fail()
                        // calls the same callbacks with a null message and an exception instead.
                        task!!.invoke(this@MessengerConnection, outer, null)
                    } else {
                        // With no pending callback, the route config sets how loudly it is
                        // reported. A shared route lowers the level to VERBOSE, and read-only
                        // routes (or debug mode when no route exists) also print the validity
                        // flag.
                        val route = options.configFor(outer.id)
                        val readOnly = route?.readOnly ?: options.isDebug
                        if (route != null && route.shared) {
                            warnLevel = Log.VERBOSE
                        }
                        if (readOnly) {
                            log.print(
                                warnLevel,
                                "__4B0F77CCA9D0D74019A321B53FB97AF4__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                                outer.routeOptions?.name ?: "__D317F45FF4626BAA1F6923436CB6C812__",
                                outer,
                                message,
                                valid
                            )
                        } else {
                            log.print(
                                warnLevel,
                                "__4B0F77CCA9D0D74019A321B53FB97AF4__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                outer.routeOptions?.name ?: "__D317F45FF4626BAA1F6923436CB6C812__",
                                outer,
                                message
                            )
                        }
                    }
                    // Replies, matched or not, never reach onFailure.
                    return@runGuarded
                }
                // Anything not flagged as a reply is logged and then handed to onFailure with no
                // exception.
                if (log.isLoggable(levelOverride)) {
                    val text = if (options.isDebug) {
                        log.format(
                            "__949C7016C145DA5C0698EBCF9320D52B__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                            outer,
                            message
                        )
                    } else {
                        log.format("__949C7016C145DA5C0698EBCF9320D52B__%s", outer)
                    }
                    if (text != null) {
                        log.write(log.tag(), levelOverride, text)
                    }
                }
                onFailure(this@MessengerConnection, outer, null)
            }
            // Returning false once closed makes Handler fall through to its own handleMessage,
            // which ReplyHandler does not override.
            return !isClosed()
        }
    }

    /**
     * Guards closing and failed, so closing state and the teardown decision in fail() are read and
     * changed atomically.
     */
    private val lock = Any()
    /**
     * Only ever changes from false to true; see setClosing.
     */
    private var closing = false
    /** Set by the first fail(), which alone tears down, even on a connection already closing. */
    private var failed = false
    var lastSendMillis = 0L
    var lastReceiveMillis = 0L
    /**
     * The later of the two times, e.g. a send at 1000 and a receive at 1500 give 1500; it is 0
     * until either has happened.
     */
    val lastActivityMillis get() = lastSendMillis.coerceAtLeast(lastReceiveMillis)
    /**
     * Written by setLooper or by WorkerThread.onLooperPrepared on the worker thread; it is
     * volatile so that looperLazy's spin sees the write.
     */
    @Volatile private var looper: Looper? = null
    /**
     * Null when the session's looper is used. Otherwise it is the internal daemon thread, which
     * fail() quits and isConnected checks.
     */
    private val thread: WorkerThread?

    class ReplyHandler(connection: MessengerConnection, val log: SoftLog)
        : Handler(looperOf(connection), callback(connection)), Named {
        // Combines the owner's name with the identity hashes of its messenger binder and looper,
        // so two connections with the same name are told apart in logs.
        private val nameLazy = lazy(LazyThreadSafetyMode.NONE) {
            owner?.let { it.name + ":" + System.identityHashCode(
                it.messengerLazy.value.binder) + ":" + System.identityHashCode(it.looperLazy.value) } ?: "mbh"
        }
        override val name by nameLazy
        private val ownerRef = WeakReference(connection)
        val owner get() = ownerRef.get()
        // Cleared when a post fails and never set back, which makes isConnected false from then
        // on.
        var alive = true

        override fun toString() = name

        // A false result from Handler.sendMessageAtTime, as happens once the looper is quitting,
        // closes the owner and may send a factory-built response for the message's id back to its
        // replyTo.
        override fun sendMessageAtTime(message: Message, uptimeMillis: Long): Boolean {
            val id = MessageUtils.toId(message.what)
            val reply = message.replyTo
            var sent = true
            if (!super.sendMessageAtTime(message, uptimeMillis)) {
                val owner = this.owner
                log.logError(
                    Log.ERROR,
                    IllegalStateException("__BF42CA0382839F795ED6B5A1D6B46B62304A7FFE84B73613A4E0404A5345B57E__"),
                    "__ACB2D80FF126ACF0B48A4A57D64C774A7C9FE5D944893B8446E7728E3CF5FFDA4D5B8B51E9F55521546C4EBC13900CA9__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    id,
                    message,
                    owner?.thread ?: "?",
                    owner ?: "?"
                )
                alive = false
                owner?.apply {
                    setClosing(true)
                    try {
                        responseFactory?.invoke(id)?.apply {
                            // This is the one tag sendRequest lets through on a closed connection,
                            // and the owner was just marked closing.
                            sendRequest(this, reply, "__B461BFFA93F3EC82866F2A82E951A9E0__")
                        }
                        // Clearing the factory limits the fallback response to the first failed
                        // post; if the factory throws, it stays set for the next one.
                        responseFactory = null
                    } catch (e: Exception) {
                        log.logError(
                            Log.ERROR,
                            e,
                            "__ACB2D80FF126ACF0B48A4A57D64C774A7C9FE5D944893B8446E7728E3CF5FFDA4D5B8B51E9F55521546C4EBC13900CA9__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                            id,
                            message,
                            thread ?: "?",
                            this
                        )
                    }
                }
                sent = false
            }
            return sent
        }
    }

    /**
     * Started only when no suitable looper was supplied; it takes the connection's name as its
     * thread name.
     */
    inner class WorkerThread: HandlerThread(name) {
        override fun onLooperPrepared() {
            // Here looper is HandlerThread's own looper, and copying it into the connection ends
            // looperLazy's spin.
            looper.also {
                this@MessengerConnection.looper = it
                if (options.isDebug) {
                    it.setMessageLogging(log)
                }
            }
        }

        override fun run() {
            Threads.runGuarded(this@MessengerConnection) {
                // super.run() returns only after the loop quits. An exit while the connection is
                // not closed is logged at ERROR, and an expected one at VERBOSE.
                super.run()
                val level = if (isClosed()) Log.VERBOSE else Log.ERROR
                if (log.isLoggable(level)) {
                    val text = log.format(
                        "__9D2A2C948CF171B6AF215912D650E8DF5505DE4281F72659446D81EB2C1E44E8__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        this@WorkerThread,
                        this@MessengerConnection
                    )
                    if (text != null) {
                        log.write(log.tag(), level, text)
                    }
                }
                // After the loop ends, the connection is marked closing in either case.
                setClosing(true)
            }
        }

        /**
         * The flag passed to Describer is true when the thread is not running or has no thread id.
         */
        override fun toString() = Describer.describe(this, arrayOf<Any?>(name), !(isAlive && threadId != -1))
    }

    /**
     * A looper that Threads.isUnsuitable rejects counts as absent and leads to a worker thread. A
     * usable looper is stored synchronously, and then no thread exists.
     */
    init {
        var creationLooper = options.looper
        if (Threads.isUnsuitable(creationLooper)) {
            creationLooper = null
        }
        thread = if (creationLooper == null) {
            WorkerThread().apply {
                isDaemon = true
                start()
            }
        } else {
            setLooper(creationLooper)
            null
        }
    }

    companion object {
        /**
         * Resolves the looper, spinning if needed, before the ReplyHandler's Handler constructor
         * runs.
         */
        private fun looperOf(connection: MessengerConnection) = connection.looperLazy.value
        private fun callback(connection: MessengerConnection): Handler.Callback = connection.callback
    }

    /**
     * Busy-waits on the volatile looper without sleeping, and the default synchronized lazy makes
     * concurrent first callers share one wait. A wait of more than 10 ms is logged at INFO, e.g.
     * 25 ms logs 25.
     */
    private val looperLazy = lazy {
        System.currentTimeMillis().run {
            // Spins until the worker thread has published its looper.
            while (looper == null) {
            }
            (System.currentTimeMillis() - this).let {
                if (it > 10) {
                    if (log.isLoggable(Log.INFO)) {
                        val text = log.format(
                            "__CD612847BEA820F0A10CD517E4F8CF9A__%d__63F2C361EFCC9A1EFFDD0EF8600CB58CC69F5984E2E334BEBBB0B418190EFE11__%s",
                            it,
                            this@MessengerConnection
                        )
                        if (text != null) {
                            log.write(log.tag(), Log.INFO, text)
                        }
                    }
                }
            }
        }
        looper!!
    }

    /**
     * Also called from init with the supplied looper; in debug mode the looper's dispatch logging
     * goes to log.
     */
    fun setLooper(looper: Looper) {
        this.looper = looper
        if (options.isDebug) {
            looper.setMessageLogging(log)
        }
    }

    private val handlerLazy = lazy {
        ReplyHandler(this, log)
    }

    /**
     * Passed to config.toMessage for every outgoing request; its binder is what isConnected checks
     * first.
     */
    private val messengerLazy = lazy {
        Messenger(handler)
    }

    val handler by handlerLazy

    /**
     * Returns (sequence, null) on success or (null, exception) otherwise, and every failure is
     * logged at ERROR. A closed connection, a null messenger, a DeadObjectException, a
     * MessageException thrown inside, and any other Exception all end as the second element.
     */
    fun sendRequest(
        request: RequestMessage, messenger: Messenger?, tag: String?
    ): Pair<SignedSequence?, MessageException?> = try {
        if (isClosed() && tag != "__B461BFFA93F3EC82866F2A82E951A9E0__") {
            MessageException(request, "__4E45E476E3A05A73F9B7989CFE5D9867__")
        } else {
            (messenger?.let {
                // Touching messengerLazy creates the handler, which may wait for the looper.
                config.toMessage(request, messengerLazy.value).apply {
                    val level = (request as? LevelBounds)?.min ?: Log.VERBOSE
                    if (log.isLoggable(level)) {
                        val text = if (options.isDebug) {
                            log.format(
                                "__74189E65AD69D7A57CDA05F601694D0A__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                tag, request, this
                            )
                        } else {
                            log.format(
                                "__74189E65AD69D7A57CDA05F601694D0A__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                                tag, request
                            )
                        }
                        if (text != null) {
                            log.write(log.tag(), level, text)
                        }
                    }
                    it.send(this)
                }.also {
                    val time = System.currentTimeMillis()
                    // Handled requests (cached route) do not update lastSendMillis.
                    if (!request.isHandled) {
                        lastSendMillis = time
                    }
                }.let {
                    request.sequence
                }
            } ?: MessageException(request, "__DC962680D414290BBE628B1BB7B44A30__"))
        }
    } catch (f: DeadObjectException) {
        MessageException(request, "__38EB56C252F96856514195019E22CDA7__", f, true)
    } catch (e: MessageException) {
        e
    } catch (e: Exception) {
        MessageException(request, "__EA742B6AC750E95E433842C862DD88B6__", e)
    }.let {
        if (it is MessageException) {
            log.logError(
                Log.ERROR,
                it,
                "__74189E65AD69D7A57CDA05F601694D0A__%s__9741FFB5373CE30ED30626FA84719B9C__%s",
                tag, request
            )
            Pair<SignedSequence?, MessageException?>(null, it)
        } else {
            Pair<SignedSequence?, MessageException?>(it as SignedSequence, null)
        }
    }

    /**
     * True once closing is set or any part of the link is gone; because isConnected forces the
     * handler, the first call may wait for the looper.
     */
    fun isClosed() = synchronized(lock) {
        closing || !isConnected()
    }

    fun setClosing(closing: Boolean) {
        synchronized(lock) {
            // The OR keeps closing sticky, so setClosing(false) never reopens a connection.
            this.closing = this.closing || closing
        }
    }

    /**
     * Only the first call acts; the log runs under the lock. Outside it, each pending entry
     * holding a callback has its timeout runnable removed from the handler before the callback
     * gets the error. Then the map is cleared, onFailure is told, the worker stops and queued
     * messages are dropped.
     */
    fun fail(e: Exception) {
        // Any other exception is wrapped, keeping its message and the original as cause.
        val ex = (e as? ProcessingException) ?: ProcessingException(e.message, e)
        synchronized(lock) {
            if (failed) return
            failed = true
            closing = true
            if (log.isLoggable(Log.INFO)) {
                val text = log.formatError(
                    ex,
                    "__39BCFD241CC9F62B5365389396EA6690AE5B7EE52EFEC6FC43A14278C868E2E7__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    e.message, this@MessengerConnection
                )
                if (text != null) {
                    log.write(log.tag(), Log.INFO, text)
                }
            }
        }
        tracker.apply {
            pending.keys.forEach { binder ->
                pending[binder]?.values?.forEach { v ->
                    val hasValue = v.hasValue()
                    val value = v.value
                    if (hasValue && value != null) {
                        value.also { (cb, action, _) ->
                            action?.also {
                                connection.handler.removeCallbacks(it)
                            }
                            cb(connection, null, ex)
                        }
                    }
                }
            }
            pending.clear()
        }
        onFailure(this, null, ex)
        // Only the internal thread is quit; a supplied looper keeps running, but this handler's
        // queued work on it is removed on the next line.
        thread?.quitSafely()
        handler.removeCallbacksAndMessages(null)
        if (options.isDebug) {
            looper?.setMessageLogging(null)
        }
    }

    /**
     * False if the messenger's binder is dead, the handler's owner is collected or a post failed.
     * With a worker thread, that thread must also be alive with a thread id; with a supplied
     * looper the thread check passes.
     */
    fun isConnected(): Boolean {
        val b = messengerLazy.value.binder
        if (!b.isBinderAlive) return false
        val owner = handler.owner
        return owner != null && handler.alive && owner.thread?.let {
            it.isAlive && it.threadId != -1
        } ?: true
    }

    /**
     * Calls isConnected and isClosed, so describing a new connection creates its handler.
     */
    override fun toString() = Describer.describe(this, arrayOf<Any?>(isConnected()), isClosed())
}
