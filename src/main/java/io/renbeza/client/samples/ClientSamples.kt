package io.renbeza.client.samples

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.renbeza.client.Action
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.ConnectionHandler
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.FailureHandler
import io.renbeza.client.LogOptions
import io.renbeza.client.Manager
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.Renbeza
import io.renbeza.client.cardApplicationIds
import io.renbeza.client.cardNames
import io.renbeza.client.cardSchemes
import io.renbeza.client.connectionHandlerOf
import io.renbeza.client.defaultCurrency
import io.renbeza.client.failureHandlerOf
import io.renbeza.client.newHandler
import io.renbeza.client.supportedCountries
import io.renbeza.client.supportedLanguages
import io.renbeza.client.toJson
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.call
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

public object ClientSamples {

    /**
     * Logs the capabilities of the Renbeza app the [client] is connected to.
     */
    public fun clientCapabilitiesSample(client: Client): Unit {
        // Capabilities is null when there is no connection to the Renbeza app, so every access
        // below is null-safe.
        val log = client.log
        val capabilities = client.clientManager.capabilities

        log("Renbeza descriptor:         %s", capabilities?.descriptor)
        log("Renbeza compatibility:      %s", capabilities?.compatibility)
        // Comparing with true turns null capabilities into false instead of printing null.
        log("Renbeza authenticated:      %s", capabilities?.authenticated == true)
        log("Renbeza locked:             %s", capabilities?.locked == true)
        log("Configured terminal:        %s", capabilities?.terminalId ?: "none")
        log("Configured store:           %s", capabilities?.store ?: "none")
        log("Privileges:                 %s", capabilities?.privileges)
        // Each entry is shown as "simpleName=compatibility" and sorted, so the order does not
        // depend on the map.
        log("Supported actions:          %s", capabilities?.supportedActions?.map { (action, compatibility) -> "${action.simpleName}=$compatibility" }?.sorted())
        log("Supports local login:       %s", capabilities?.contains(LoginRenbeza::class.java))
        log("Supports local config:      %s", capabilities?.contains(ConfigureRenbeza::class.java))
        log("Supports payment:           %s", capabilities?.contains(PaymentTransaction::class.java))
        log("Compatibility local login:  %s", capabilities?.supportedActions?.get(LoginRenbeza::class.java))
        log("Compatibility local config: %s", capabilities?.supportedActions?.get(ConfigureRenbeza::class.java))
        log("Compatibility payment:      %s", capabilities?.supportedActions?.get(PaymentTransaction::class.java))
        log("Supported application ids:  %s", capabilities?.supportedApplicationIds?.values)
        log("Supported locales:          %s", capabilities?.supportedLocales)
        log("Supported currencies:       %s", capabilities?.supportedCurrencies)
        log("Supported schemes:          %s", capabilities?.supportedSchemes)
        log("Default scheme:             %s", capabilities?.defaultScheme ?: "none")
        log("Cancellation interval:      %s", capabilities?.cancellationInterval ?: "none")
        // These extensions take the nullable capabilities directly, without a safe call.
        log("Supported countries:        %s", capabilities.supportedCountries())
        log("Supported languages:        %s", capabilities.supportedLanguages())
        log("All application ids:        %s", capabilities.cardApplicationIds())
        log("All card names:             %s", capabilities.cardNames())
        log("All card schemes:           %s", capabilities.cardSchemes())
    }

    /**
     * Logs the descriptor of this app and, if connected, the descriptor of the Renbeza app.
     */
    public fun clientDescriptorSample(client: Client): Unit {
        val log = client.log
        val clientManager = client.clientManager
        val descriptor = clientManager.descriptor
        // Null when not connected, in which case only this app's descriptor is logged.
        val renbezaDescriptor = clientManager.capabilities?.descriptor

        log("Renbeza minimum version:   %s", clientManager.minAppVersion)
        log("Renbeza AppSwitch:         %s", descriptor.sdk)
        log("Renbeza AppSwitch name:    %s", descriptor.sdkName)
        log("Renbeza AppSwitch version: %s", descriptor.sdkVersion)
        log("App:                       %s", descriptor.app)
        log("App id:                    %s", descriptor.appId)
        log("App name:                  %s", descriptor.appName)
        log("App version:               %s", descriptor.appVersion)
        log("Origin:                    %s", descriptor.origin)
        log("JSON representation:       %s", descriptor.toJson())

        if (renbezaDescriptor != null) {
            log("Renbeza sdk:               %s", renbezaDescriptor.sdk)
            log("Renbeza sdk name:          %s", renbezaDescriptor.sdkName)
            log("Renbeza sdk version:       %s", renbezaDescriptor.sdkVersion)
            log("Renbeza App:               %s", renbezaDescriptor.app)
            log("Renbeza App id:            %s", renbezaDescriptor.appId)
            log("Renbeza App name:          %s", renbezaDescriptor.appName)
            log("Renbeza App version:       %s", renbezaDescriptor.appVersion)
            log("Origin:                    %s", renbezaDescriptor.origin)
        }
    }

    /**
     * Creates a sample Client from the [context] and [integrator] whose handler runs on the
     * [coroutineScope] using the [dispatcher].
     *
     * The client then connects, gets the transactions and processes a loyalty transaction, one after the other.
     *
     * @see newHandler
     */
    public fun clientOptionsCoroutineHandlerSample(
            context: Context,
            coroutineScope: CoroutineScope = GlobalScope,
            dispatcher: CoroutineDispatcher = Dispatchers.Default,
            integrator: Integrator = createIntegratorSample()): Unit {

        val options = object : ClientOptions(context, integrator) {
            override val logOptions: LogOptions = LogOptions(Log.VERBOSE)

            // Client callbacks are delivered through a handler backed by coroutineScope and
            // dispatcher. The logs below print the thread name to show where each callback ran.
            override val handler: Handler =
                    newHandler(coroutineScope, dispatcher, "pos-coroutine-handler")
        }

        // Any existing single instance client is disposed first, so that newClient builds a client
        // with these options and coroutine handler.
        Renbeza.disposeClient()
        val client = Renbeza.newClient(options)

        val log = client.log
        // This main looper handler chains the cases 1 -> 2 -> 3. Each case posts the next one only
        // when its own callback or coroutine has finished, so they never overlap.
        val handler = Handler(Looper.getMainLooper())

        val case3Runnable: Runnable = Runnable {

            client.transactionManager.requestFor(object : LoyaltyTransaction {
                // 256 in the default currency of the connected app, or DKK when capabilities give
                // none.
                override val amount: Amount =
                        Amount(256L, Currencies.of(client.clientManager.capabilities.defaultCurrency("DKK")))

                override fun onAmount(request: Request, loyaltyId: LoyaltyId, callback: Action.Callback<Amount>) {
                    log("Case 3: invoked on '%s: %s=%s', onAmount: %s", coroutineScope, dispatcher, Thread.currentThread().name, loyaltyId)
                    // The same fixed amount is returned whatever the loyaltyId is.
                    callback.invoke(request, amount)
                }

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                    log("Case 3: invoked on '%s: %s=%s', onFailure: %s", coroutineScope, dispatcher, Thread.currentThread().name, failure)
                }

                override fun onSuccess(request: Request, result: Transaction) {
                    log("Case 3: invoked on '%s: %s=%s', onSuccess: %s", coroutineScope, dispatcher, Thread.currentThread().name, result)
                }
            }) { request ->
                log("Case 3: invoked on '%s: %s=%s', request: %s", coroutineScope, dispatcher, Thread.currentThread().name, request)
                // The transaction is only carried out once process() is called on the request.
                request.process()
            }

        }

        val case2Runnable: Runnable = Runnable {

            coroutineScope.launch {

                try {
                    // This suspends until the transactions arrive. A failure is thrown as
                    // FailureException and caught below, so case 3 still runs.
                    val transactions = GetTransactions.call(client.transactionManager)
                    log("Case 2: invoked on '%s: %s=%s', transaction: %s", coroutineScope, dispatcher, Thread.currentThread().name, transactions)
                } catch (e: FailureException) {
                    log("Case 2: invoked on '%s: %s=%s', failure: %s", coroutineScope, dispatcher, Thread.currentThread().name, e)
                }

                // Case 3 goes back to the main looper handler instead of running inside this
                // coroutine.
                handler.post(case3Runnable)
            }

        }

        val case1Runnable: Runnable = Runnable {

            // fail is null when the connection succeeded. Case 2 is posted either way, so it also
            // runs after a failed connect.
            client.clientManager.connect { fail ->
                log("Case 1: invoked on '%s: %s=%s', connect: %s", coroutineScope, dispatcher, Thread.currentThread().name, fail == null)
                handler.post(case2Runnable)
            }

        }

        // Starts the chain on the main looper.
        handler.post(case1Runnable)
    }

    /**
     * Creates a sample Client from the [context] and [integrator] with a connection handler that logs connection changes.
     *
     * @see Renbeza.newClient
     */
    public fun clientOptionsCreateConnectionHandlerSample(
            context: Context,
            integrator: Integrator = createIntegratorSample()): Client {

        // Capabilities without failure means connected, both together mean a disconnect, and no
        // capabilities means the connection could not be made. A disposed client is not logged
        // for.
        val connectionHandler = connectionHandlerOf { client, capabilities, failure ->
            if (!client.clientManager.disposed) {

                if (capabilities != null && failure == null) {
                    client.log("POS app connected: %s", capabilities.descriptor)
                } else if (capabilities != null && failure != null) {
                    client.log(failure.error, "POS app disconnected: %s -> %s", capabilities.descriptor, failure)
                } else {
                    client.log.err(failure?.error, "POS app cannot connect: %s", failure)
                }

            }
        }

        return Renbeza.newClient(ClientOptions(context, integrator, connectionHandler = connectionHandler))
    }

    /**
     * Creates a sample Client from the [context] and [integrator] with a failure handler that logs unhandled failures.
     *
     * @see Renbeza.newClient
     */
    public fun clientOptionsCreateFailureHandlerSample(
            context: Context,
            integrator: Integrator = createIntegratorSample()): Client {

        // The failure is only logged and not rethrown; request may be null, which is logged as "no
        // request". asFailureException gives the log a throwable.
        val failureHandler = failureHandlerOf { manager, request, failure ->
            manager.log(failure.asFailureException(request), "Suppressing unhandled failure: %s -> %s", failure, request ?: "no request")
        }

        return Renbeza.newClient(ClientOptions(context, integrator, failureHandler = failureHandler))
    }

    /**
     * Creates a sample Client from the [context] and [integrator] which uses the [failureHandler].
     *
     * @see Renbeza.newClient
     */
    public fun clientOptionsFailureHandlerSample(
            context: Context,
            failureHandler: FailureHandler,
            integrator: Integrator = createIntegratorSample()): Client {

        return Renbeza.newClient(ClientOptions(
                context, integrator, logOptions = LogOptions(Log.DEBUG), failureHandler = failureHandler))
    }

    /**
     * Creates a sample Client from the [context] and [integrator].
     *
     * The sample client uses the [customHandler], or a new handler if none is given.
     *
     * @see newHandler
     */
    public fun clientOptionsHandlerSample(
            context: Context,
            customHandler: Handler? = null,
            integrator: Integrator = createIntegratorSample()): Client {

        return Renbeza.newClient(object : ClientOptions(context, integrator) {
            // The given handler is used if there is one; otherwise a new handler named
            // "pos-handler" is made.
            override val handler: Handler =
                    customHandler ?: newHandler("pos-handler")
        })
    }

    /**
     * Creates a sample Client from the [context] and [integrator] logging at [logLevel], optionally to [logDir].
     *
     * @see Renbeza.newClient
     */
    public fun clientOptionsLogSample(
            context: Context,
            logLevel: Int,
            logDir: File? = null,
            integrator: Integrator = createIntegratorSample()): Client {

        return Renbeza.newClient(ClientOptions(
                context, integrator, logOptions = LogOptions(logLevel, logDir)))
    }

    /**
     * Creates a sample Client from the [context] and [integrator].
     *
     * The request handler of the sample client also is a failure and connection handler.
     *
     * @see Renbeza.newClient
     */
    public fun clientOptionsMultipleHandlerSample(
        context: Context,
        integrator: Integrator = createIntegratorSample()
    ): Client {
        // One object is both the request handler and the failure and connection handler. Its
        // connection logic is the same as in clientOptionsCreateConnectionHandlerSample.
        val multipleHandler = object : RequestHandler, FailureHandler, ConnectionHandler {

            override fun onRequest(request: Request) {
                // requestCode may be null, which is logged as "no code".
                request.log("Request obtained: %s = %s -> %s", request.requestCode ?: "no code", request, request.manager)
            }

            override fun onRequestOptions(request: Request, options: RequestOptions) {
                request.log("Request options: %s = %s -> %s", request.requestCode ?: "no code", options, request.manager)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                manager.log(failure.error, "Action failure: %s = %s -> %s", request?.requestCode ?: "no code", failure, manager)
            }

            override fun onConnected(client: Client, capabilities: Capabilities?, failure: Failure?) {
                // After the client is disposed, connection changes are ignored.
                if (!client.clientManager.disposed) {

                    if (capabilities != null && failure == null) {
                        client.log("POS app connected: %s", capabilities.descriptor)
                    } else if (capabilities != null && failure != null) {
                        client.log(failure.error, "POS app disconnected: %s -> %s", capabilities.descriptor, failure)
                    } else {
                        client.log.err(failure?.error, "POS app cannot connect: %s", failure)
                    }
                }
            }

        }

        return Renbeza.newClient(ClientOptions(
                context,
                integrator,
                requestHandler = multipleHandler
        ))
    }

    /**
     * Creates a new Client from the [client] with the same ClientOptions, except for the resumed flag,
     * which is inverted. The old [client] becomes defunct.
     *
     * @see Renbeza.newClient
     */
    public fun clientWithOptionsSample(
            client: Client
    ): Client {
        val options = client.clientOptions
        // All options are copied as they are except resumed. Because resumed is nullable, != true
        // maps null to true, true to false and false to true.
        val newOptions = ClientOptions(
                options.application,
                options.integrator,
                options.activityToResume,
                options.handler,
                options.logOptions,
                options.failureHandler,
                options.requestHandler,
                options.connectionHandler,
                options.stickiness,
                resumed = options.resumed != true
        )
        // withOptions returns a new client, and per the KDoc the old client is defunct from then
        // on. Only the returned client should be used after this call.
        return client.clientManager.withOptions(newOptions).apply {
            this.log("New client with options: %s -> %s, old defunct client: %s", this, newOptions, client)
        }
    }

    /**
     * Creates a ClientOptions from the [context] and [integrator].
     *
     * @see Renbeza.newClient
     */
    public fun createClientOptionsSample(context: Context, integrator: Integrator = createIntegratorSample()): ClientOptions {
        return ClientOptions(
                context,
                integrator,
                logOptions = LogOptions(Log.DEBUG)
        )
    }

    /**
     * Creates a single instance sample Client from the [context] and [integrator].
     *
     * @see Renbeza.newClient
     */
    public fun createClientSample(context: Context, integrator: Integrator = createIntegratorSample()): Client {
        return Renbeza.newClient(createClientOptionsSample(context, integrator))
    }

    /**
     * Creates a sample Integrator from the [integratorId], [merchantName] and [integratorSecret].
     *
     * @param integratorSecret If null, a placeholder secret is used.
     *
     * @see Renbeza.newClient
     */
    public fun createIntegratorSample(
            integratorId: String = "Spay-YourIntegratorId",
            merchantName: String = "TheMerchantName",
            integratorSecret: CharArray? = null): Integrator {

        // A null integratorSecret falls back to a placeholder secret that only serves the samples.
        val secret = integratorSecret
                ?: charArrayOf(
                        'Y', 'O', 'U', 'R', '_', 'I', 'N', 'T',
                        'E', 'G', 'R', 'A', 'T', 'O', 'R', '_',
                        'S', 'E', 'C', 'R', 'E', 'T'
                )

        return Integrator(
                integratorId,
                merchantName,
                secret,
                IntegratorEnvironment.KotlinEnvironment("kotlin-samples", 9999)
        )
    }

    public fun disposeClientSample(): Unit {
        // This gets the single instance client and disposes it through its manager.
        val client = Renbeza.client()

        client.clientManager.dispose()
    }

    /**
     * Gets a single instance client, or null if one does not exist.
     *
     * @see Renbeza.clientIfExists
     */
    public fun getClientIfExistsSample(): Client? {
        // Null when no client exists, and the safe calls then skip the log.
        return Renbeza.clientIfExists().apply {
            this?.log?.log("Client: %s", this)
        }
    }

    /**
     * Gets a single instance client.
     *
     * @see Renbeza.client
     */
    public fun getClientSample(): Client {
        return Renbeza.client().apply {
            this.log("Client: %s", this@apply)
        }
    }

    /**
     * Creates a new sample client from the [context] and [integrator] if it does not exist.
     *
     * @see Renbeza.clientOrNew
     */
    public fun getOrCreateClientSample(context: Context, integrator: Integrator? = null) : Client {
        // Without an integrator, the sample integrator is used to build the options.
        return Renbeza.clientOrNew {
            createClientOptionsSample(context, integrator ?: createIntegratorSample())
        }
    }

    /**
     * Gets the capabilities, logs in, configures, performs a payment and then cancels it, writing results as [outputType].
     * The cancellation is skipped if the payment is [TransactionStates.DECLINED].
     *
     * @param credentials If null, this function will skip the login step
     * @param storeName the name of the store to configure.
     */
    public fun loginConfigurePaymentSample(
            context: Context,
            integrator: Integrator,
            credentials: RenbezaCredentials? = null,
            storeName: String = "RANDOM",
            outputType: OutputType<*> = OutputTypes.JSON
    ): Client {

        // Each step gets the client, a request code and a result, and returns Boolean?.
        // Steps 2 and 5 cast that result to the type made by the step before (Capabilities, then
        // Transaction); any other value makes the cast yield null.
        val steps = listOf<Sample>(

                // 1. get the capabilities
                { client, requestCode, _ ->
                    GetConfigSamples.getCapabilitiesSample(client, requestCode)
                },

                { client, requestCode, result ->
                    if ((result as? Capabilities)?.authenticated == true) {
                        // Already authenticated, so login is skipped and the step yields null. If
                        // the result is not a Capabilities, this check is false and login is tried
                        // whenever credentials are given.
                        null

                        // 2. log in, if credentials are given
                    } else if (credentials != null) {
                        ProcessConfigSamples.loginRenbezaSample(client, credentials, requestCode = requestCode)

                    } else {
                        null
                    }
                },

                // 3. configure the store, unless already configured
                { client, requestCode, _ ->
                    if (!client.clientManager.configured) {
                        ProcessConfigSamples.configureRenbezaSample(client, storeName = storeName, requestCode = requestCode)
                    } else {
                        null
                    }
                },

                // 4. do a payment in the default currency
                { client, requestCode, _ ->
                    client.clientManager.capabilities.defaultCurrency()?.let { code ->
                        ProcessTransactionSamples.paymentTransactionWithReceiptSample(client, Amount(1000L * 100L, code), requestCode = requestCode)
                    }
                },

                { client, requestCode, result ->
                    // 5. cancel the payment, unless it was declined
                    (result as? Transaction)?.takeIf { it.state != TransactionStates.DECLINED }?.let { previous ->
                        ProcessTransactionSamples.cancellationTransactionSample(client, previous.requestId, requestCode = requestCode)
                    }
                }
        )

        return SampleRunner.add(
                steps,
                "loginConfigTransactionCancel"
        ).run(context, integrator, outputType)
    }

}
