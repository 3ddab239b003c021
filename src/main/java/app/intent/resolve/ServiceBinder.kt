/*
 * Binds an Android service by trying candidate intents one at a time. It moves on to the next
 * candidate when a bind is rejected, times out or loses its connection, and it reports an
 * exhausted list to the callbacks. bind fills IntentQueue from the host's intentSource and calls
 * connect, which binds the queue head through a Connection. enqueue drops the head, tears down
 * through disconnect (unbind, then unlink) and connects again. pendingIntent holds the intent
 * being tried and currentIntent the one bindService accepted; the timeout check and Connection's
 * callbacks read these to decide whether to move on.
 */
package app.intent.resolve

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import app.component.resolve.ComponentSetup
import app.log.LogLevelSource
import app.log.OutputFormatter
import app.log.SoftLog
import app.util.Describer
import app.util.FixedValue
import app.util.GuardedAction
import app.util.Named
import app.util.SyncValue
import app.util.TimeMark
import app.util.runGuarded
import app.util.schedule
import java.util.LinkedList
import java.util.Locale

class ServiceBinder<C : ServiceBinding>(
    private val host: ServiceHost,
    private val binderFactory: ServiceCallbacks<C>
) {
    companion object {
        @JvmField
        val FACTORY = Factory()
    }

    class Factory {
        /**
         * Wraps the setup in a DefaultPackageResolver as the host, with a default timeout of 5000
         * as the delay connect waits for a connection before moving on.
         */
        fun <C : ServiceBinding> create(
            setup: ComponentSetup<*>, callbacks: ServiceCallbacks<C>, timeout: Long = 5000L,
            flags: Int = ServiceHost.DEFAULT_FLAGS
        ) = ServiceBinder(DefaultPackageResolver(setup.config, timeout, flags, setup), callbacks)
    }

    /**
     * The cast requires host to be a DefaultPackageResolver; any other ServiceHost throws
     * ClassCastException while the binder is built. The two formatters make ComponentName and
     * Intent log arguments print through the host's describe methods.
     */
    private val log: SoftLog = (host as DefaultPackageResolver).log.logFor(
        mapOf(
            ComponentName::class.java to object : OutputFormatter {
                override fun format(
                    logger: LogLevelSource, level: Int, subject: String, candidate: Any?,
                    firstNonNull: Boolean
                ): String = host.describeComponent(candidate as ComponentName)
            },
            Intent::class.java to object : OutputFormatter {
                override fun format(
                    logger: LogLevelSource, level: Int, subject: String, candidate: Any?,
                    firstNonNull: Boolean
                ) = host.describeIntent((candidate as Intent))
            }
        )
    )
    /**
     * Lowercased with the default locale; describe prefixes it to causes so log and failure texts
     * carry the host name.
     */
    private val tag: String = host.name.lowercase()
    /**
     * Set just before bindService and cleared only in unbind or on SecurityException, so it still
     * marks a bind that bindService rejected and that needs unbinding.
     */
    private val pendingIntent = SyncValue<Intent>()
    /**
     * Set only when bindService returns true; disconnect clears it first, which turns a
     * still-scheduled timeout for that intent into a no-op.
     */
    private val currentIntent = SyncValue<Intent>()
    private val queue = IntentQueue()
    /**
     * Reused by connect across successive intents until disconnect drops it.
     */
    private var connection: Connection? = null

    /**
     * Leaves text that starts with two capitals, such as an acronym, unchanged: "Timed out"
     * becomes "timed out", while "IPC lost" stays as it is.
     */
    private fun lowerFirst(s: String) =
        if (Regex("^[A-Z][A-Z]").containsMatchIn(s)) s
        else s.replaceFirstChar { it.lowercase(Locale.ROOT) }

    /**
     * A Throwable gives its message or, when that is null, its simple class name, which is not
     * lowercased; any other cause gives its toString. With qualify, tag "store" and cause "Closed"
     * give "store closed", while "store closed" already starts with the tag and is left alone.
     */
    private fun describe(cause: Any, qualify: Boolean = true) =
        (if (cause is Throwable) ((cause.message)?.let { lowerFirst(it) } ?: cause::class.java.simpleName) else lowerFirst(
            cause.toString()
        )).let {
            if (qualify && !it.startsWith(tag)) "$tag $it" else it
        }

    /**
     * Receives the framework's binding callbacks and the binder death notice; it keeps the factory
     * it was first created with, because connect reuses an existing instance.
     */
    private inner class Connection(val factory: ServiceCallbacks<C>) : ServiceConnection,
        Named, IBinder.DeathRecipient {

        override val name: String = tag

        /**
         * stateHolder works as a one-shot latch under its lock, so only the first failure since
         * the latch was last cleared reports to the factory and may release; later ones are only
         * logged at VERBOSE. An exception thrown by fail is logged, and the finally step still
         * runs.
         */
        private fun retry(name: ComponentName?, cause: String) {
            val description = describe(cause, false)
            val absent = synchronized(stateHolder.lock) {
                if (stateHolder.getTimestamp() == null) {
                    stateHolder.setValue(name)
                    true
                } else false
            }
            if (absent) {
                this.runGuarded(host.name) {
                    try {
                        log.print(
                            Log.WARN,
                            "%s %s__B9C677CEC032561DE6205103ABF716B43F28C93727F03E3C68BD84049F0301BA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                            description,
                            stateHolder.difference(currentIntent) ?: "?",
                            name,
                            this
                        )
                        factory.fail(name, service, description)
                    } catch (e: Exception) {
                        log.print(
                            Log.WARN, e,
                            "%s__3FB15B93B3C7793DCE10601843738D113BA7A97DDE37FFF79B716C2DD9A0FC25__", description
                        )
                    } finally {
                        // Releases only when the failure concerns the intent being tried, or when
                        // that intent has no explicit component. A late callback from another
                        // component therefore leaves the current binding alone, and with nothing
                        // pending or bound, release does nothing.
                        val completedName = pendingIntent.value?.component
                        if (completedName == null || completedName == name) release(description)
                    }
                }
            } else if (log.isEnabled(Log.VERBOSE)) log.format(
                "%s__A01B031707B267701B258B894B38AD2A6A7DFF75F0866C8A89C79CB3F54A7833__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                description, stateHolder, name, this
            )?.let { log.write(log.tag(), Log.VERBOSE, it) }
        }

        /**
         * These hold the connected service, the last disconnected name and the failure latch;
         * unlink clears all three.
         */
        val serviceHolder = SyncValue<C>()
        val nameHolder = SyncValue<ComponentName>()
        val stateHolder = SyncValue<ComponentName>()

        val service: C?
            get() = serviceHolder.value
        /**
         * isConnected reads this, and the connect timeout uses it to decide whether to move to the
         * next intent.
         */
        val connected: Boolean
            get() = serviceHolder.compareTo(stateHolder) > 0
        val isFullyConnected: Boolean
            get() = connected && service?.connected == true
        /**
         * The name is null when no service was stored; retry passes it on as is.
         */
        override fun binderDied() {
            retry(service?.componentName, "__54A000E834406F4B754BE8F5923237B2032F88833333EF68E1B6B84DACC2A6F7__")
        }

        override fun onBindingDied(name: ComponentName) {
            retry(name, "__016E6C7957014BF180FB792D6ED5008E01518AC101D197A11D607A27849EE86A__")
        }

        override fun onNullBinding(name: ComponentName) {
            retry(name, "__9E38DEB5C7746A846E24F78BEB7EE5F5A4C47FAD1208AC104DCF973785244BC4__")
        }

        /**
         * factory.connect turns the binder into C and stores it; delta is whatever
         * SyncValue.difference reports against currentIntent, logged as a number. linkToDeath
         * comes after storing, so binderDied can read componentName. Any exception, such as the
         * RemoteException linkToDeath throws for an already dead binder, is logged and sent
         * through retry, so a half-made connection falls over like a lost one.
         */
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            try {
                val delta = serviceHolder.setValue(
                    factory.connect(name, binder)
                ).difference(currentIntent)
                if (log.isEnabled(Log.INFO)) log.format(
                    "__47ED3D877B0E9B78F6FF47471B68C9BB05773C6039B8F3DD29E5D5A660D6E9E5__%d__95AD02CBAFDCE71616ABB5239A5023E8__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                    delta, if (isFullyConnected) "" else "__E15528E470079AF685A9594D4494AE38__", this
                )?.let { log.write(log.tag(), Log.INFO, it) }
                binder.linkToDeath(this, 0)
                if (log.isEnabled(Log.VERBOSE)) log.format(
                    "__12BB6DE9707365A5044FB2F3B1D33050__%s", this
                )?.let { log.write(log.tag(), Log.VERBOSE, it) }
            } catch (e: Exception) {
                log.print(
                    Log.ERROR, e,
                    "__47ED3D877B0E9B78F6FF47471B68C9BB2DFDD98C7F9033C42DA354AECD4AF0C24EFF42D74AFD58326619DF0F4658C4D83B40288BB512616E468B52C8905F7E1C__"
                )
                retry(name, "__61124EE522CFDD1A3601B68A54829AF6CE3F5BF4F493A56C2191365D9D485E21__")
            }
        }

        /**
         * Records the name before retry; unlink later clears it again.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            nameHolder.setValue(name)
            retry(name, "__9FAF8BA41A273DC8C50384CB24635BE074E3E70B958FCB72AC53AD9C724AFE33__")
        }

        override fun toString() =
            Describer.describe(this, arrayOf(serviceHolder.value, connected, isFullyConnected),
                stateHolder.isPresent())
    }


    /**
     * Drops the failed head and, only if there was one, unbinds and binds the next candidate; with
     * an empty queue it only warns. The returned snapshot of currentIntent is taken after any
     * further fall-over inside connect, so a null value means no bind was accepted.
     */
    fun enqueue(callbacks: ServiceCallbacks<C>, cause: Any): TimeMark<Intent> {
        // endRefresh removes the head only while lastComponent is null and the queue holds an
        // intent.
        if (queue.endRefresh()) {
            disconnect(cause)
            connect(callbacks)
        } else log.print(
            Log.WARN,
            "__D71D448A875A7CD31410151B2BB5E7B404EF70DB89FAB29C8A5F7A560046EADA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
            cause, this
        )
        return FixedValue(currentIntent.getTimestamp(), currentIntent.value)
    }

    /**
     * Shown as not connected unless the Connection reports connected.
     */
    override fun toString() = Describer.describe(this, arrayOf(queue, isConnected), !isConnected)

    /**
     * Goes through describe, so the cause gains the tag prefix unless it already starts with it.
     */
    fun release(cause: String?) = disconnect(cause as Any)

    /**
     * Does nothing unless an intent is pending or bound, so a repeated release has no effect.
     * unbind runs before unlink because unlink clears the service that unbind's log lines print.
     */
    private fun disconnect(cause: Any) {
        val hadPending = pendingIntent.isPresent()
        val hadCurrent = currentIntent.isPresent()
        val connection = connection
        if (hadPending || hadCurrent) {
            val description = describe(cause)
            currentIntent.clear()

            // Try to cleanly disconnect our service
            unbind(description, connection, hadPending, cause, hadCurrent)
            unlink(connection)
            this.connection = null
        }
    }

    /**
     * The result of unlinkToDeath and any exception it throws only affect the VERBOSE log.
     * Clearing stateHolder re-arms retry's one-shot failure report for the next binding.
     */
    private fun unlink(connection: Connection?) {
        if (connection == null) return
        // unregister from death detection
        val unlinked = try {
            connection.service?.binder?.unlinkToDeath(connection, 0) == true
        } catch (ignored: Exception) {
            false
        }
        if (unlinked && log.isEnabled(Log.VERBOSE)) log.format(
            "__A8B97FAF623FC95FB5FEAD4538AFD224CF9BAC62019336F3272167C8144D96CA__%s",
            connection
        )?.let { log.write(log.tag(), Log.VERBOSE, it) }

        // clear service connection state
        connection.apply {
            serviceHolder.clear()
            nameHolder.clear()
            stateHolder.clear()
        }
    }

    /**
     * cause is the already described text and throwable the original cause, which is attached to
     * the log only when it is an Exception. unbindService runs only when an intent was pending,
     * which covers a rejected bind too; its exceptions, such as IllegalArgumentException for a
     * connection the system does not know, are logged and swallowed.
     */
    private fun unbind(
        cause: String, connection: Connection?, hadPending: Boolean,
        throwable: Any, hadCurrent: Boolean
    ) {
        // disconnect from current intent, if available
        if (hadPending) {
            if (log.isEnabled(Log.INFO)) log.format(
                "__83861584639B82170751A46516F17627D3C5F88E7AF88E9D1D325D8DC78CD463__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                this, connection
            )?.let { log.write(log.tag(), Log.INFO, it) }
            pendingIntent.clear()
            if (connection != null) {
                try {
                    host.application.unbindService(connection)
                } catch (e: Exception) {
                    log.print(
                        Log.ERROR, e,
                        "__7F8017A504AC9567CC966D7080768512D7F55EEDBE1631AFD89445BB2C22F15F__%s__4D83E268781B714CA1885E5F4C16D1D3__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        cause, connection.service ?: "?", this
                    )
                }
            }
        }

        // log failure
        if (hadCurrent && log.isEnabled(Log.INFO)) {
            val e = throwable as? Exception
            log.formatError(
                e,
                "__364A30A52D48B32C008F65547004E7ACBD5EC7C09DD4998442F2DDE739A2E2FB__%s__4D83E268781B714CA1885E5F4C16D1D3__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                cause, connection?.service ?: "?", this
            )?.let { log.write(log.tag(), Log.INFO, it) }
        }
    }


    /**
     * Starts binding: fills the queue from the host's intent source for the cause and binds its
     * head. Any cause but a String asks for the service (a String names a transaction intent).
     */
    fun bind(callbacks: ServiceCallbacks<C>, cause: Any) {
        // refresh replaces any earlier queue, and count restarts at the new size.
        queue.refresh(cause)
        connect(callbacks)
    }

    /**
     * Peeks rather than removes: the head stays queued while it is tried, and enqueue removes it
     * when moving on.
     */
    private fun connect(callbacks: ServiceCallbacks<C>) {
        val intent = queue.first
        if (intent != null) {
            if (log.isEnabled(Log.INFO)) log.format(
                "__946093F04A350F11B7720084CBD0BCE7F3E5669157225B4B8D8341D44094A0A8__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                intent, this
            )?.let { log.write(log.tag(), Log.INFO, it) }
            try {
                // Set before binding so that disconnect calls unbindService even if bindService
                // returns false.
                pendingIntent.setValue(intent)
                // Changes the queued Intent itself, so the extra stays on it for later logs.
                intent.putExtra(
                    Intent.EXTRA_REFERRER_NAME,
                    "android-app://" + host.application.packageName
                )
                // bind service
                val connection = connection ?: Connection(callbacks)
                this.connection = connection
                // The connection's callbacks may arrive once this returns true.
                if (host.application.bindService(
                        intent,
                        connection, Context.BIND_IMPORTANT or Context.BIND_AUTO_CREATE or host.flags
                    )
                ) {
                    currentIntent.setValue(intent)
                    if (log.isEnabled(Log.INFO)) log.format(
                        "__532368E431D95E148F479396B2835197__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        this, intent
                    )?.let { log.write(log.tag(), Log.INFO, it) }
                    val delay = host.timeout
                    // re-enqueue when still waiting on this intent after the delay
                    val timeout: () -> Unit = {
                        if (currentIntent.isPresent() && currentIntent.value == intent && !this.isConnected) enqueue(
                            callbacks,
                            "__884AA55CBA20C0A65BCC26431D8D20DA115D97344FCE94743FB2338C7DB620C1__ - " + host.timeout
                        )
                    }
                    // Prefers the calling thread's Looper and falls back to the main Looper when
                    // there is none or when schedule on it returns null.
                    val looper = Looper.myLooper()
                    if (looper == null || Handler(looper).schedule(delay, action = timeout) == null) {
                        Handler(Looper.getMainLooper()).schedule(delay, null, action = timeout)
                    }
                } else log.print(
                    Log.ERROR,
                    "__9C27C13DC4486338AEDF4FF2D1027C16D1FB13FE252DAF4BEF6E4EBB052EB68F__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    this, intent
                )
            } catch (e: SecurityException) {
                pendingIntent.clear()
                log.print(
                    Log.ERROR, e,
                    "__9C27C13DC4486338AEDF4FF2D1027C16D1FB13FE252DAF4BEF6E4EBB052EB68F__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    this, intent
                )
            }

            // Moves on when the bind was rejected or threw SecurityException; each round removes
            // one intent. With 3 candidates that are all rejected, this recurses through enqueue 3
            // times, and the last connect finds the queue empty, logs count 3 and posts fail.
            if (currentIntent.isMissing()) enqueue(callbacks, "__A0DF68469BAB65C571F87DEFB99734B1__")
        } else if (queue.lastComponent == null) {
            val count = queue.count
            log.print(
                Log.WARN,
                "__9C27C13DC4486338AEDF4FF2D1027C166A1821FA2562F6B496A92D57BB12D47C__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                if (count == 0) "__B2587E82032B278654D597F1AD31B190__"
                else "__27903449CCAFB4D60CE341E10916B04E609CD6E8E7DE4FC94E34201E7E2FC49A__: " + count,
                this
            )
            val failure = {
                callbacks.fail(null, null, describe("__B2364155CD9AD0B1CC58550C0EF2959A939120BBC5BDB8DD360BDCD694EFB0AB__"))
            }
            // Posted to the main Looper, so callbacks.fail runs there inside GuardedAction after
            // connect has returned.
            Handler(Looper.getMainLooper()).post(GuardedAction(failure, null))
        }
    }

    /**
     * Synchronizes on itself; refresh calls intentSource outside that lock.
     */
    private inner class IntentQueue {
        private val intents = LinkedList<Intent>()
        private var componentValue: ComponentName? = null
        val component: ComponentName?
            get() = synchronized(this@IntentQueue) { componentValue }

        var lastComponent: ComponentName? = null
            get() = synchronized(this@IntentQueue) { field }
            private set
        val first: Intent?
            get() = synchronized(this@IntentQueue) { intents.peekFirst() }
        /**
         * Size from the last refresh; endRefresh does not lower it, so an empty first together
         * with count tells an empty source from a used-up one.
         */
        val count: Int
            get() = synchronized(this@IntentQueue) { countImpl }
        private var countImpl = 0

        fun refresh(cause: Any) {
            val found = host.intentSource(cause)
            synchronized(this@IntentQueue) {
                intents.clear()
                // When component is set, only intents aimed at it are kept; otherwise every found
                // intent is queued in order.
                intents.addAll(
                    component?.let { complete ->
                        found.filter { it.component == complete }
                    } ?: found
                )
                countImpl = intents.size
            }
        }

        fun endRefresh(): Boolean {
            return synchronized(this@IntentQueue) {
                val complete = lastComponent
                if (null == complete && intents.isNotEmpty()) {
                    intents.removeFirst()
                    true
                } else false
            }
        }

        /**
         * "depleted" means refresh found intents and all were removed; "none" means it found none.
         */
        override fun toString() =
            (component?.let { host.describeComponent(it) }
                ?: intents.peekFirst()?.let { host.describeIntent(it) }
                ?: (if (count == 0) "none" else "depleted"))
    }

    private val isConnected: Boolean
        get() = connection?.connected == true

    private val service: C?
        get() = connection?.service
}
