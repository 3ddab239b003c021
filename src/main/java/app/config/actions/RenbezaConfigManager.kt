/*
 * Serves the config actions. configFor gives each action type its bucket, caching, concurrency,
 * timeout and any successor filters. createRequest turns a delegate into the matching typed action
 * and wraps it with its descriptor in an ActionContext. When results come back, handleResult maps
 * two root failure codes to a remote failure, and dispatch handles the three successor keys that
 * ConfigureRenbeza and LoginRenbeza declare; anything else goes to RequestManager. clobber
 * overwrites credential characters in place, and actionType maps an instance back to its interface
 * class.
 */
package app.config.actions

import app.activity.tasks.SizeBuckets
import app.bundle.message.Resolution
import app.client.core.ActionContext
import app.client.core.ActionDescriptor
import app.client.core.ActionRegistry
import app.client.core.ActionRequest
import app.client.core.Protocol
import app.client.core.RequestManager
import app.client.core.RequestFailure
import app.client.core.RsaRenbezaKey
import app.client.request.ActionDispatcher
import app.util.Randoms
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.FailureUtil
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigManager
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
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.UsernamePassword

internal class RenbezaConfigManager(registry: ActionRegistry<ConfigAction<*>>) : RequestManager<ConfigAction<*>>(registry), ConfigManager {

    override fun getPriority() = 20

    /**
     * Matches on the exact Class object, so an implementation class passed as the type gets null.
     * Timeouts are 35 s for the lookup and launch types, 180 s for the two login types and 900 s
     * for the two configure types, and only those four login and configure types set concurrent =
     * false.
     */
    override fun configFor(type: Class<*>): ActionDescriptor<*>? =
        when {
            type === GetStore::class.java -> ActionDescriptor(
                GetStore::class.java,
                SizeBuckets.bucket4100,
                cacheable = true,
                timeout = 35_000L,
                behavior = ActionDescriptor.Behavior.create(true)
            )

            type === GetStores::class.java -> ActionDescriptor(
                GetStores::class.java,
                SizeBuckets.bucket2000,
                cacheable = true,
                timeout = 35_000L,
                behavior = ActionDescriptor.Behavior(true, true)
            )

            type === GetCapabilities::class.java -> ActionDescriptor(
                GetCapabilities::class.java,
                SizeBuckets.bucket4100,
                cacheable = false,
                timeout = 35_000L,
                behavior = ActionDescriptor.Behavior.create(false)
            )

            type === GetRuntime::class.java -> ActionDescriptor(
                GetRuntime::class.java,
                SizeBuckets.bucket4200,
                cacheable = true,
                timeout = 35_000L,
                behavior = ActionDescriptor.Behavior.create(true)
            )

            type === GetRenbezaKey::class.java -> ActionDescriptor(
                GetRenbezaKey::class.java,
                SizeBuckets.bucket4900,
                cacheable = false,
                timeout = 35_000L,
                behavior = ActionDescriptor.Behavior.create(true),
                sender = ActionDescriptor.ActionFilter.ofNone(false, 2)
            )

            type === LaunchRenbeza::class.java -> ActionDescriptor(
                LaunchRenbeza::class.java,
                SizeBuckets.bucket5000,
                cacheable = false,
                timeout = 35_000L,
                behavior = ActionDescriptor.Behavior.create(true)
            )

            // The bucket3100 successor declared here is the key that dispatch matches in order to
            // call onCredentials with the RSA key.
            type === LoginRenbeza::class.java -> ActionDescriptor(
                LoginRenbeza::class.java,
                SizeBuckets.bucket3000,
                concurrent = false,
                cacheable = false,
                timeout = 180_000L,
                behavior = ActionDescriptor.Behavior.create(false),
                sender = ActionDescriptor.ActionFilter.ofNone(false),
                successors = arrayOf(
                    SizeBuckets.bucket3100 to ActionDescriptor.ActionFilter.ofSuccessor(false)
                )
            )

            type == LoginAtRenbeza::class.java -> ActionDescriptor(
                LoginAtRenbeza::class.java,
                SizeBuckets.bucket3010,
                concurrent = false,
                cacheable = false,
                timeout = 180_000L,
                behavior = ActionDescriptor.Behavior.create(false),
                sender = ActionDescriptor.ActionFilter.ofNone(false)
            )

            // Both successors are handled in dispatch: bucket1100 passes the value to onStore, and
            // bucket1200 only calls back with 0.
            type == ConfigureRenbeza::class.java -> ActionDescriptor(
                ConfigureRenbeza::class.java,
                SizeBuckets.bucket1000,
                concurrent = false,
                cacheable = true,
                timeout = 900_000L,
                behavior = ActionDescriptor.Behavior.create(false),
                successors = arrayOf(
                    SizeBuckets.bucket1100 to ActionDescriptor.ActionFilter.ofSuccessor(),
                    SizeBuckets.bucket1200 to ActionDescriptor.ActionFilter.ofSuccessor(false)
                )
            )

            type == ConfigureAtRenbeza::class.java -> ActionDescriptor(
                ConfigureAtRenbeza::class.java,
                SizeBuckets.bucket1010,
                concurrent = false,
                cacheable = true,
                timeout = 900_000L,
                behavior = ActionDescriptor.Behavior.create(false)
            )

            else -> null
        }

    /**
     * The dispatcher pairs this manager with a BundleConfigMarshaller built from the base's client
     * and log.
     */
    override fun createDispatcher(): ActionDispatcher<ConfigAction<*>> =
        ActionDispatcher(this, BundleConfigMarshaller(client, log))

    override fun createRequest(actionOrDelegate: Action<*>): ActionContext<*>? {

        // The cast throws ClassCastException for any action that is not a ConfigAction.
        val actionDelegate = actionOrDelegate as ConfigAction<*>
        // A delegate is swapped for the typed action that matches its type class, and an unknown
        // type gives null and so no context; an action that is already typed is used as is.
        val action = if (actionDelegate is ActionDelegate)
            when (actionDelegate.type) {
                GetStore::class.java -> GetStoreAction(actionDelegate)
                GetStores::class.java -> GetStoresAction(actionDelegate)
                GetCapabilities::class.java -> GetCapabilitiesAction(actionDelegate)
                GetRuntime::class.java -> GetRuntimeAction(actionDelegate)
                GetRenbezaKey::class.java -> GetRenbezaKeyAction(actionDelegate)
                LaunchRenbeza::class.java -> LaunchRenbezaAction(actionDelegate)
                // The login wrapper's force flag comes from the delegate's first argument, and it
                // is read below for the context.
                LoginRenbeza::class.java -> LoginRenbezaHandler(actionDelegate)
                LoginAtRenbeza::class.java -> LoginAtRenbezaAction(actionDelegate)
                ConfigureRenbeza::class.java -> ConfigureRenbezaAction(actionDelegate)
                ConfigureAtRenbeza::class.java -> ConfigureAtRenbezaAction(actionDelegate)
                else -> null
            }
        else
            actionDelegate

        // If descriptorFor yields null, no context is made. GetRenbezaKey contexts carry the
        // action type, and login contexts carry the force flag.
        return action?.let(::descriptorFor)?.let {
            when (action) {
                is GetRenbezaKey -> ActionContext(action, it, action.type)
                is LoginRenbeza -> ActionContext(action, it, action.force)
                is LoginAtRenbeza -> ActionContext(action, it, action.force)
                else -> ActionContext(action, it)
            }
        }
    }

    /**
     * A RequestFailure is built from the raw result first, and its root cause is examined only for
     * an ActionRequest. Any other request, or a root code other than 10500 or 10501, goes to the
     * base with the failure already built.
     */
    override fun handleResult(result: Any?, request: Request, value: Any?): RequestFailure {

        val response = RequestFailure.FACTORY.create(result, request)

        if (request is ActionRequest) {

            val failure = FailureUtil.rootCause(response)

            // login failures are reported as a remote failure with code 2000
            val code = when (failure?.code) {
                10500,
                10501 -> 2000

                else -> null
            }

            if (code != null)
                // The remapped failure targets request.destination and takes the root cause's
                // message and error, falling back to the outer failure's when the root gives null;
                // value is attached afterward through the property.
                return RequestFailure(
                    request = request.destination,
                    code = code,
                    origin = Tier.REMOTE,
                    failureMessage = failure?.message ?: response.message,
                    error = failure?.error ?: response.error
                ).also {
                    it.value = value
                }
        }

        return super.handleResult(response, request, value)
    }

    override fun dispatch(request: ActionRequest, key: Resolution, value: Any?, callback: Protocol): Boolean {

        // Each branch acts only when the action type, the key and an ActionFilter flag all match.
        // Otherwise dispatched stays false and super.dispatch runs.
        var dispatched = false

        val context = request.context
        val action = context.action

        when {
            // This handles the bucket1100 successor that ConfigureRenbeza declares in configFor.
            // It runs only when the flag stored under that key is an ActionFilter; otherwise the
            // request falls through to super.dispatch.
            action is ConfigureRenbeza && key == SizeBuckets.bucket1100 -> {
                val sender = context.takeFlag(key)

                if (sender is ActionDescriptor.ActionFilter) {
                    // The wrapper gets a 60 000 ms limit and forwards its second, third and fourth
                    // arguments to the protocol callback, together with the sender filter and the
                    // request's posData.
                    val customCallback = StoreActionCallback(this, request, 60_000L) { _, r, s, p ->
                        callback(r, s, sender, r.options.posData, p)
                    }

                    // A disposed request is logged at level 5 and the action is not called, yet
                    // dispatched still becomes true, so super.dispatch is not tried.
                    if (request.disposed)
                        request.logger.printer.logError(
                            5, IllegalStateException("!dispatch: $request"),
                            "Cannot dispatch, request disposed: %s", request
                        )
                    else {
                        // The finally block resets the dispatching mark even if onStore throws.
                        request.markDispatching(true)
                        try {
                            action.onStore(request, value as List<Store>, customCallback)
                        } finally {
                            request.markDispatching(false)
                        }
                    }

                    dispatched = true
                }
            }

            action is ConfigureRenbeza && key == SizeBuckets.bucket1200 -> {
                val sender = context.takeFlag(key)

                if (sender is ActionDescriptor.ActionFilter) {
                    // No action method is called here: the protocol callback fires at once with 0
                    // as its second argument and the request's posData.
                    callback(request, 0, sender, request.options.posData, null)
                    dispatched = true
                }
            }

            action is LoginRenbeza && key == SizeBuckets.bucket3100 -> {

                val sender = context.takeFlag(key)

                if (sender is ActionDescriptor.ActionFilter) {
                    // The value is cast to a Pair of login state and RsaRenbezaKey; the state goes
                    // to onCredentials and the key both goes there and encrypts returned
                    // passwords.
                    val from = value as Pair<LoginRenbeza.State, RsaRenbezaKey>
                    val rsaKey = from.second

                    // Credentials pass through here before they reach the protocol callback. A
                    // UsernamePassword with a plain password is rebuilt with a copied username,
                    // the password encrypted with rsaKey and a copied unlock token. An already
                    // encrypted password passes through unchanged, with a warning when its key
                    // name differs from rsaKey.name. Any other credential type is passed
                    // unchanged.
                    val customCallback = RenbezaCredentialsCallback(this, request, 60_000L) { _, r, c, p ->
                        val callbackCredentials = when (c) {

                            is UsernamePassword ->
                                if (c.password is EncryptedPassword) {

                                    if (c.password.name != rsaKey.name)
                                        log.printer.warnAt(5, "Different key name: %s != %s",
                                            c, rsaKey.name)

                                    c
                                } else
                                    UsernamePassword.Factory.of(
                                        Randoms.copyChars(c.username, true),
                                        rsaKey.encrypt(c.password.password),
                                        rsaKey,
                                        true,
                                        c.unlockToken?.let { token ->
                                            token.copyOf().also {
                                                Randoms.fillChars(token)
                                            }
                                        }
                                    )

                            else -> c
                        }

                        callback(r, callbackCredentials, sender, r.options.posData, p)
                    }

                    if (request.disposed)
                        request.logger.printer.logError(
                            5, IllegalStateException("!dispatch: $request"),
                            "Cannot dispatch, request disposed: %s", request
                        )
                    else {
                        request.markDispatching(true)
                        try {
                            action.onCredentials(request, from.first, rsaKey, customCallback)
                        } finally {
                            request.markDispatching(false)
                        }
                    }

                    dispatched = true
                }
            }
        }

        // The base dispatch runs only when none of the branches above handled the key.
        return dispatched || super.dispatch(request, key, value, callback)
    }

    /**
     * Character arrays are overwritten in place: username and password for UsernamePassword, and
     * the unlock token for every credential type. The log line is formatted only when level 4 is
     * loggable, and it is skipped if format returns null.
     */
    override fun clobber(credentials: RenbezaCredentials) {

        if (credentials is UsernamePassword) {
            Randoms.fillChars(credentials.username)
            Randoms.fillChars(credentials.password.password)
        }

        Randoms.fillChars(credentials.unlockToken)

        val logger = log
        if (logger != null && logger.isLoggable(4)) {
            logger.format("Clobbered credentials: %s", credentials)?.let {
                logger.print(logger.tag(), 4, it)
            }
        }
    }

    /**
     * Reverses createRequest's mapping. The is checks match any implementation, the wrapper
     * classes included, and return the interface class, with null for anything else. If one object
     * implemented several of these interfaces, the first match would win.
     */
    override fun actionType(actionOrResult: Action<*>): Class<out Action<*>?>? =
        when (actionOrResult) {
            is GetStore -> GetStore::class.java
            is GetStores -> GetStores::class.java
            is GetCapabilities -> GetCapabilities::class.java
            is GetRuntime -> GetRuntime::class.java
            is GetRenbezaKey -> GetRenbezaKey::class.java
            is LaunchRenbeza -> LaunchRenbeza::class.java
            is LoginRenbeza -> LoginRenbeza::class.java
            is LoginAtRenbeza -> LoginAtRenbeza::class.java
            is ConfigureRenbeza -> ConfigureRenbeza::class.java
            is ConfigureAtRenbeza -> ConfigureAtRenbeza::class.java
            else -> null
        }
}
