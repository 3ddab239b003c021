/*
 * Implements the client on top of one shared ActionRegistry. Init stores a copy of the options
 * with their own LogOptions and a handler. The logger, the clientManager and the transaction and
 * config managers are each built lazily; the last two are filtered views of the registry under
 * "txn" and "cfg". dispose gathers the requests still pending in both managers, closes the
 * closeable parts of the options and logs the result. The resolve methods pick the RequestHandler
 * for a request, and notifyConnection posts connection events through the options' handler.
 */
package app.client.core

import android.util.Log
import app.config.actions.RenbezaConfigManager
import app.client.core.logging.DelegatingLogger
import app.client.core.logging.LoggerFactory
import app.client.core.transaction.TransactionFilter
import app.client.core.transaction.TransactionManagerImpl
import app.log.LogProvider
import app.util.Describer
import app.util.Timestamp
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.ConnectionHandler
import io.renbeza.client.Failure
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.ClientUtil
import io.renbeza.client.LogOptions
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import java.io.Closeable

internal class ClientImpl(options: ClientOptions) : Client {

    override val clientOptions: ClientOptions

    val options: ClientOptions get() = clientOptions

    init {
        // Own copy of the log options, and a new handler when none is given.
        val copy = options.logOptions?.let { LogOptions(it.logLevel, it.dir, it.outputType) }
        // When the options carry no handler, a new one from ClientUtil.newHandler is put in the
        // stored copy instead.
        val handler = options.handler ?: ClientUtil.newHandler()
        this.clientOptions = options.copy(
            logOptions = copy,
            handler = handler
        )
    }

    /**
     * PUBLICATION mode lets several threads run LoggerFactory at once on first access, but all of
     * them then use the first value published.
     */
    private val logger: Lazy<LogProvider> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        LoggerFactory(this)
    }

    override val log: DelegatingLogger
        get() = logger.value.log as DelegatingLogger

    private val requestRegistry = ActionRegistry<Action<*>>(this)

    override val clientManager: RenbezaClientManager by lazy {

        RenbezaClientManager(requestRegistry)
    }

    override val transactionManager: TransactionManager by lazy {
        requestRegistry.withFilter(
            TransactionAction::class.java, "txn",
            TransactionFilter(requestRegistry.scope)
        )
            .let(::TransactionManagerImpl)
    }

    override val configManager: ConfigManager by lazy {
        requestRegistry.withFilter(ConfigAction::class.java, "cfg", null)
            .let(::RenbezaConfigManager)
    }

    var lastTimestamp: Long? = null

    var lastState: Timestamp? = null

    /**
     * Pending requests are gathered before anything is closed. Reading transactionManager and
     * configManager here creates them if they were never used. Each closeQuietly call swallows its
     * own exception, so one failing close does not skip the rest.
     */
    fun dispose(): List<Request> {
        return mutableListOf<Request>().also { pending ->
            (transactionManager as RequestManager<*>).collectRequests(pending)
            (configManager as RequestManager<*>).collectRequests(pending)

            clientOptions.run {
                closeQuietly(handler)
                closeQuietly(failureHandler)
                closeQuietly(requestHandler)
                closeQuietly(logOptions)
                closeQuietly(integrator)
            }

            // A clean dispose is logged at INFO. With requests still pending, the list is
            // logged at WARN instead.
            if (pending.isEmpty()) {

                val clientLog = log
                if (clientLog.isLoggable(Log.INFO)) {
                    clientLog.format("Disposed client: %s", this@ClientImpl)?.let { message ->
                        clientLog.write(clientLog.tag, Log.INFO, message)
                    }
                }

            } else {

                log.delegate.log(Log.WARN, "Disposed client with pending requests: %s -> %s", pending, this@ClientImpl)

            }
        }
    }

    /**
     * Reading clientManager here creates it if needed, so even printing the client builds the
     * manager.
     */
    override fun toString(): String {
        return clientManager.disposed.let { disposed -> Describer.describe(this@ClientImpl, "Client", arrayOf(), disposed) }
    }

    /**
     * Example: an action that is itself a RequestHandler is returned as is. A ResultAction that is
     * not one yields null. Any other action, or a null action, falls back to the options'
     * requestHandler.
     */
    internal fun resolveHandler(action: Action<*>?): RequestHandler? {
        return (action as? RequestHandler) ?:
                if (action is ResultAction) {

                    null

                } else {

                    clientOptions.requestHandler

                }
    }

    internal fun resolveRequestHandler(request: Request?): RequestHandler? {
        // A non-null request that is not an ActionRequest makes this cast throw
        // ClassCastException.
        return resolveHandler((request as ActionRequest?)?.source?.action)
    }

    /**
     * Tells the connection handler of the options, or their request handler when it is one, that
     * the app connected with its [capabilities], or that the connection ended or failed with the
     * [failure].
     */
    internal fun notifyConnection(capabilities: Capabilities?, failure: Failure?) {
        // Without either kind of handler, the method returns before anything is posted.
        val handler = clientOptions.connectionHandler ?: clientOptions.requestHandler as? ConnectionHandler ?: return
        // The callback runs later through the handler's post, not on the calling thread, and is
        // skipped when the options hold no handler.
        clientOptions.handler?.post { handler.onConnected(this, capabilities, failure) }
    }

    // Closes the given value if it is closeable; failures to close are ignored.
    internal fun closeQuietly(closeable: Any?): Any? = try {

        (closeable as? Closeable)?.let { c ->

            c.close()

            val clientLog = log
            if (clientLog.isLoggable(Log.DEBUG)) {
                clientLog.format("Closed: %s -> %s", c, this@ClientImpl)?.let { message ->
                    clientLog.write(clientLog.tag, Log.DEBUG, message)
                }
            }

        }

    } catch (e: Exception) {
        // Only Exception is caught, so Errors still propagate. The result is Unit after a close,
        // null for a value that is not Closeable, and Unit after a caught failure.
        Unit
    }

}
