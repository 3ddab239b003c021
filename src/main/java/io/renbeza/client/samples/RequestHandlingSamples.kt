/*
 * Samples showing the ways a Renbeza client lets an app hook into the request lifecycle: a handler
 * inside the client options, a handler built by requestHandlerOf, or a transaction action that
 * also implements RequestHandler itself. Each sample follows the same path. It builds or reuses a
 * Client, reads a currency from the client manager's capabilities, defines a PaymentTransaction or
 * LoyaltyTransaction whose onSuccess and onFailure log the outcome, then asks the transaction
 * manager for a request. Every sample then changes options on the obtained request and calls
 * process() last. The samples that build their own ClientOptions first call
 * Renbeza.disposeClient() and then Renbeza.newClient(options).
 */
package io.renbeza.client.samples

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.Action
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.LogOptions
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.Renbeza
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.requestHandlerOf
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.toJson
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionRequestOptions
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Holds the sample functions. They share no state; each call builds its own transaction objects,
 * and the first three samples (plus the two client-options samples) replace the global client.
 */
@Suppress("ObjectLiteralToLambda", "RedundantSamConstructor")
object RequestHandlingSamples {

    /**
     * Implement [RequestHandler] directly in a [PaymentTransaction] action to chain a second payment.
     */
    fun actionImplementsRequestHandlerSample(
        context: Context,
        integrator: Integrator = ClientSamples.createIntegratorSample()
    ) {
        // The options supply only a debug log level and an empty handler, so handling in this
        // sample comes from payment1, which implements RequestHandler itself.
        val options = object : ClientOptions(context, integrator) {
            override val logOptions = LogOptions(Log.DEBUG)

            // Overrides no member, so every RequestHandler callback keeps its interface default.
            override val requestHandler = object : RequestHandler {}
        }

        // The existing client is read before it is disposed, because its capabilities are the only
        // source for the currency here; with no client the safe calls pass null capabilities.
        var client = Renbeza.clientIfExists()
        val currency = CapabilitiesUtil.defaultCurrency(client?.clientManager?.capabilities, "DKK")

        // Disposing before newClient ensures the options above belong to the client that the
        // payments use.
        Renbeza.disposeClient()

        // `client` is reassigned here, before payment1 is built, so the closure in
        // payment1.onFinal refers to this new client, not the disposed one.
        client = Renbeza.newClient(options)
        val log = client.log

        // The second payment is only defined here; it is requested from payment1's onFinal, so it
        // cannot start before the first payment's request is final.
        val payment2 = object : PaymentTransaction {
            override val amount = Amount(200, Currencies.of(currency))

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed second payment: (%d, %s) -> %s", request.requestCode, request.id, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // A null request means no request id was obtained. Otherwise Kotlin interpolates
                // the request into the text, and the remaining %s is filled with the failure by
                // the log call.
                val msg = if (request == null) "Could not get request id for second payment: %s" else "Could not process second payment: $request -> %s"
                log(failure.asFailureException(request), msg, failure)
            }
        }

        // Implementing RequestHandler on the action itself lets this object receive onFinal for
        // its own request, next to the transaction callbacks.
        val payment1 = object : PaymentTransaction, RequestHandler {
            override val amount = Amount(100, Currencies.of(currency))

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed first payment: (%d, %s) -> %s", request.requestCode, request.id, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val msg = if (request == null) "Could not get request id for first payment: %s" else "Could not process first payment: $request -> %s"
                log(failure.asFailureException(request), msg, failure)
            }

            // Chaining point: only once the first request reaches onFinal does the code ask for a
            // request for payment2, using code 20 so both payments can be told apart from code 10
            // in the logs.
            override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                manager.log("First payment final: (%d, %s)", requestCode, request)
                client.transactionManager.requestFor(payment2, 20) { request2 ->
                    log("Got request id for second payment: (%d, %s) -> %s", request2.requestCode, request2.id, payment2)
                    // The second request is processed straight away inside its request-id
                    // callback, without changing options.
                    request2.process()
                }
            }
        }

        // Starts the chain with request code 10. Nothing is processed until the callback hands
        // over a request and process() is called on it.
        client.transactionManager.requestFor(payment1, 10) { request ->
            log("Got request id for first payment: (%d, %s) -> %s", request.requestCode, request.id, payment1)
            request.process()
        }
    }

    /**
     * Set [ClientOptions.activityToResume] and [ClientOptions.resumedDeadline] to resume an activity after requests.
     */
    fun activityToResumeSample(
        activity: WeakReference<Activity>,
        resumedDeadline: Long? = null,
        requestCode: Long = 333,
        integrator: Integrator = ClientSamples.createIntegratorSample()
    ) {
        // Both the context and the component name are read from the weak reference when the
        // options object is built, so a cleared reference at that moment gives null for both.
        val options = object : ClientOptions(activity.get()?.applicationContext, integrator) {
            override val logOptions = LogOptions(Log.DEBUG)

            override val activityToResume: ComponentName? = activity.get()?.componentName

            // A null deadline argument becomes 0.
            override val resumedDeadline: Long = resumedDeadline ?: 0

            // Two callbacks are overridden: onRequest can finish the activity before an app
            // switch, and onFinal reports the resume state afterwards.
            override val requestHandler: RequestHandler = object : RequestHandler {
                override fun onRequest(request: Request) {
                    request.log(
                        "Request obtained: %s = %s -> %s", request.requestCode
                            ?: "no code", request, request.manager
                    )
                    // When the request must stay in the background, the referenced activity is
                    // finished now rather than left in place.
                    if (request.mustRemainInBackground) {
                        val toFinish = activity.get()
                        // The reference is cleared before finish(), so a later onRequest finds
                        // null and does not finish the same activity again. activityToResume was
                        // already captured at construction time.
                        activity.clear()
                        if (toFinish != null) {
                            request.log("App-switch imminent, forcefully finishing activity: %s", toFinish)
                            toFinish.finish()
                        }
                    }
                }

                override fun onFinal(
                    manager: Manager<*>,
                    requestCode: Long?,
                    request: Request?,
                    produced: Any?
                ) {
                    // Yields " " or " not ", which fills "App is%sresumed" to read "App is
                    // resumed" or "App is not resumed".
                    val app = if (manager.client.clientManager.resumed) " " else " not "
                    val resumed: Any? = manager.client.clientManager.resumedActivity
                    // The processed lookup runs only when the request and its id are non-null;
                    // otherwise `processed` is null in the log.
                    val processed = request?.id?.let { manager.client.transactionManager.processed(it) }
                    manager.log("App is%sresumed on final request (deadline: %s): %s = %s -> %s: %s -> %s", app, resumedDeadline, requestCode ?: "no code", request, processed, resumed, manager)
                }
            }
        }

        Renbeza.disposeClient()

        val client = Renbeza.newClient(options)
        val log = client.log

        // Unlike the first sample, the currency is read from the new client's capabilities, after
        // it has been created.
        val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities, "DKK")

        val payment = object : PaymentTransaction {
            override val amount = Amount(200, Currencies.of(currency))

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment: (%d, %s) -> %s", request.requestCode, request.id, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val msg = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), msg, failure)
            }
        }

        // Uses the caller's request code, 333 by default, so this request can be picked out in the
        // onRequest and onFinal logs.
        client.transactionManager.requestFor(payment, requestCode) { request ->
            log("Got request id for payment: (%d, %s) -> %s", request.requestCode, request.id, payment)
            request.process()
        }
    }

    /**
     * Call a [PaymentTransaction] and request the Renbeza app to use a specific app locale before processing.
     */
    fun appLocaleCallSample(client: Client, locale: Locale? = null) {
        val log = client.log
        val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities, "DKK")
        val amount = Amount(111, Currencies.of(currency))
        // With process = false the call only obtains a request and returns it, or null, so options
        // can be changed before processing. The lambda receives either a result or a failure.
        val request = PaymentTransaction.call(client.transactionManager, amount, process = false) { result, failure ->
            if (failure != null) {
                log(failure.asFailureException(), "Could not process payment: %s", result ?: "no transaction")
            } else {
                log("Processed payment: %s", result)
            }
        }
        // A null return means no request id was obtained; in that case nothing is processed.
        if (request == null) {
            log("Could not get request id for payment")
        } else {
            log("Got request id for payment: %s -> %s", request.id, request.action)
            val options = request.options
            // Compares the request's current app locale, which may be null, with the device
            // default, before the new locale is applied.
            options.appLocale.let {
                val current = Locale.getDefault()
                // The branches are checked in order: an exact locale match first, then a
                // language-only match; for example, a default of en_US against en_GB takes the
                // second branch and de_DE takes the else.
                when {
                    current == it -> log("Renbeza app uses same locale as POS app: %s", it)
                    // If the app locale is null, `it?.language` is null and never equals the
                    // non-null default language, so the else branch logs "?".
                    current.language == it?.language -> log("Renbeza app uses same language as POS app: %s", it)
                    else -> log("Renbeza app uses different locale than POS app: %s != %s", it ?: "?", current)
                }
            }
            // An explicit locale wins; otherwise a random supported locale is picked. If the
            // argument is null and the supported list is empty, random() throws
            // NoSuchElementException.
            val appLocale = locale ?: request.capabilities.supportedLocales.random()
            // Set before process() so the chosen locale is already on the options when processing
            // starts.
            options.appLocale = appLocale
            log("Request Renbeza app to use app locale: %s", appLocale)
            request.process()
        }
    }

    /**
     * Request the Renbeza app to use a specific app locale for a payment.
     */
    fun appLocaleSample(client: Client, locale: Locale? = null) {
        val log = client.log
        val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities, "DKK")
        val payment = object : PaymentTransaction {
            override val amount = Amount(100, Currencies.of(currency))

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment using app locale: %s -> %s: %s", request.options.appLocale, request, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val msg = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), msg, failure)
            }
        }
        // Same locale flow as above, but through requestFor with a callback instead of
        // call(process = false). No request code is passed here.
        client.transactionManager.requestFor(payment) { request ->
            log("Got request id for payment: %s -> %s", request.id, payment)
            val options = request.options
            options.appLocale.let {
                val current = Locale.getDefault()
                when {
                    current == it -> log("Renbeza app uses same locale as POS app: %s", it)
                    current.language == it?.language -> log("Renbeza app uses same language as POS app: %s", it)
                    else -> log("Renbeza app uses different locale than POS app: %s != %s", it
                            ?: "?", current)
                }
            }
            // Same selection rule: the argument first, else a random supported locale, which
            // throws if the list is empty.
            val appLocale = locale ?: request.capabilities.supportedLocales.random()
            options.appLocale = appLocale
            log("Request Renbeza app to use app locale: %s", appLocale)
            request.process()
        }
    }

    /**
     * Prime request options in a [ClientOptions] that implements [RequestHandler] itself.
     */
    fun clientOptionsImplementsRequestHandlerSample(
        context: Context,
        loyalty: Boolean = true,
        locale: Locale? = null
    ) {
        // The options object is itself the RequestHandler; requestHandler is not overridden, and
        // the log level goes through the constructor instead of an override.
        val options = object : ClientOptions(context, ClientSamples.createIntegratorSample(), logOptions = LogOptions(Log.DEBUG)),
                RequestHandler {

            override fun onRequest(request: Request) {
                request.log("Request obtained: %s = %s", request.requestCode ?: "no code", request)
            }

            // Runs for each request on this client and primes its options, so the actions below
            // never set locale or receipt themselves.
            override fun onRequestOptions(request: Request, options: RequestOptions) {
                val supportedLocales = request.capabilities.supportedLocales
                // A null locale is also reported as unsupported, since contains(null) is false for
                // a list of locales. The locale is still assigned on the next line.
                if (!supportedLocales.contains(locale)) {
                    request.log("Locale is not supported: %s != %s", locale, supportedLocales)
                }
                options.appLocale = locale
                // The smart cast allows the transaction-only settings; other option types get only
                // appLocale.
                if (options is TransactionRequestOptions) {
                    options.cardHolderLocale = locale
                    options.receipt = Tier.LOCAL
                    // The loyalty-only texts apply only when the request's action is a
                    // LoyaltyTransaction; the @{...} placeholders are passed on unchanged as part
                    // of the string.
                    if (request.action is LoyaltyTransaction) {
                        options.appText = "Loyalty Payment"
                        options.appTitle = "Loyalty Payment of @{amountFinal} (@{amount})"
                    }
                }
            }

            override fun onFinal(
                manager: Manager<*>,
                requestCode: Long?,
                request: Request?,
                produced: Any?
            ) {
                manager.log("Request final: %s = %s", requestCode ?: "no code", request)
            }
        }

        Renbeza.disposeClient()

        val client = Renbeza.newClient(options)
        val log = client.log

        val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities, "DKK")

        // The flag picks which action is built; both log the primed options on success, so the
        // effect of onRequestOptions is visible.
        val action: TransactionAction<*> = if (loyalty) {
            object : LoyaltyTransaction {
                override val amount = Amount(100, Currencies.of(currency))

                override fun onAmount(
                    request: Request,
                    loyaltyId: LoyaltyId,
                    callback: Action.Callback<Amount>
                ) {
                    // Passes the original amount minus 10 back through the callback as the amount
                    // for this loyalty id.
                    callback(request, amount - 10L)
                }

                override fun onSuccess(request: Request, result: Transaction) {
                    log("Processed loyalty payment using primed options: %s -> %s: %s", request.options, request, result)
                }

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    val msg = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
                    log(failure.asFailureException(request), msg, failure)
                }
            }
        } else {
            object : PaymentTransaction {
                override val amount = Amount(100, Currencies.of(currency))

                override fun onSuccess(request: Request, result: Transaction) {
                    log("Processed payment using primed options: %s -> %s: %s", request.options, request, result)
                }

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    val msg = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                    log(failure.asFailureException(request), msg, failure)
                }
            }
        }

        // Request code 100 marks the loyalty variant and 200 the plain payment. The callback only
        // logs the already primed options before processing.
        client.transactionManager.requestFor(action, if (loyalty) 100L else 200L) { request ->
            log("Got request id for %s: %s -> %s", if (loyalty) "loyalty payment" else "payment", request.id, action)
            val options = request.options
            log("Request Renbeza app to use request options: %s", options)
            request.process()
        }
    }

    /**
     * Prime request options in [ClientOptions.requestHandler].
     */
    fun clientOptionsUsesRequestHandlerSample(
        context: Context,
        loyalty: Boolean = true,
        locale: Locale? = null
    ) {
        val options = object : ClientOptions(context, ClientSamples.createIntegratorSample()) {
            override val logOptions = LogOptions(Log.DEBUG)

            // requestHandlerOf takes a lambda given the request and its options, with the same
            // priming body as onRequestOptions in the previous sample.
            override val requestHandler: RequestHandler = requestHandlerOf { request, options ->
                val supportedLocales = request.capabilities.supportedLocales
                // As before, a null or unlisted locale is only logged and is still assigned.
                if (!supportedLocales.contains(locale)) {
                    request.log("Locale is not supported: %s != %s", locale, supportedLocales)
                }
                options.appLocale = locale
                if (options is TransactionRequestOptions) {
                    options.cardHolderLocale = locale
                    options.receipt = Tier.LOCAL
                    if (request.action is LoyaltyTransaction) {
                        options.appText = "Loyalty Payment"
                        options.appTitle = "Loyalty Payment of @{amountFinal} (@{amount})"
                    }
                }
            }
        }

        Renbeza.disposeClient()

        val client = Renbeza.newClient(options)
        val log = client.log

        val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities, "DKK")

        val action: TransactionAction<*> = if (loyalty) {
            object : LoyaltyTransaction {
                override val amount = Amount(100, Currencies.of(currency))

                override fun onAmount(
                    request: Request,
                    loyaltyId: LoyaltyId,
                    callback: Action.Callback<Amount>
                ) {
                    callback(request, amount - 10L)
                }

                override fun onSuccess(request: Request, result: Transaction) {
                    log("Processed loyalty payment using primed options: %s -> %s: %s", request.options, request, result)
                }

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    val msg = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
                    log(failure.asFailureException(request), msg, failure)
                }
            }
        } else {
            object : PaymentTransaction {
                override val amount = Amount(100, Currencies.of(currency))

                override fun onSuccess(request: Request, result: Transaction) {
                    log("Processed payment using primed options: %s -> %s: %s", request.options, request, result)
                }

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    val msg = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                    log(failure.asFailureException(request), msg, failure)
                }
            }
        }

        // No request code is passed here, unlike the previous sample.
        client.transactionManager.requestFor(action) { request ->
            log("Got request id for %s: %s -> %s", if (loyalty) "loyalty payment" else "payment", request.id, action)
            // Named options2 because `options` in this scope already refers to the ClientOptions
            // object above.
            val options2 = request.options
            log("Request Renbeza app to use request options: %s", options2)
            request.process()
        }
    }

    /**
     * Subscribe to [RequestHandler.onProcessing] updates for a [PaymentTransaction].
     */
    fun paymentTransactionWithProcessingUpdatesSample(
        client: Client,
        amount: Amount,
        scheme: Scheme? = null
    ): Boolean {
        val log = client.log
        // The action doubles as its RequestHandler so it can receive onProcessing for its own
        // request.
        val payment = object : PaymentTransaction, RequestHandler {
            override val amount = amount
            // A null scheme is passed through as is; the chosen scheme is read back from the
            // result in onSuccess.
            override val scheme = scheme

            override fun onProcessing(request: Request, update: String) {
                // Logs each update with the request state and the milliseconds that
                // sinceLastUpdate reports for the request.
                log("Renbeza processing update: %s -> %s ~%d ms ago", request.state, update, request.sinceLastUpdate())
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment with scheme: %s -> %s: %s -> %s", request, result.scheme, result.store, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val msg = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), msg, failure)
            }
        }
       // The function returns whatever requestFor returns; the other samples ignore that value.
       return client.transactionManager.requestFor(payment) { request ->
            log("Got request id for payment: %s -> %s", request.id, payment)
            // Turned on before process(), so the onProcessing callbacks above can be delivered for
            // this request.
            request.options.processingUpdates = true
            request.process()
        }
    }

    /**
     * Modify the pos data in the request options before and during processing.
     */
    fun posDataSample(client: Client, posData: PersistableBundle? = null) {
        val log = client.log
        val currency = CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities, "DKK")
        val loyalty = object : LoyaltyTransaction {
            override val amount = Amount(100, Currencies.of(currency))

            // Runs during processing, after the request-id callback below has already placed
            // posData on the options, so it can add to that bundle.
            override fun onAmount(request: Request, loyaltyId: LoyaltyId, callback: Action.Callback<Amount>) {
                val discount = Amount(90, amount.currency)
                // With amounts 100 and 90 in the same currency, `calculated` is 10 units; that
                // value goes into the pos data, while the callback below receives `discount`.
                val calculated = amount - discount
                request.options.let {
                    val data = it.posData
                    // If the options hold no bundle, the safe calls skip both writes and the log
                    // shows null.
                    data?.putString("pos-discount", "Gave $calculated discount")
                    data?.putLong("pos-discount-value", calculated.value)
                    log("Updated pos data: %s -> %s", data, it.toJson())
                }
                // Completes the step by handing `discount` back through the callback for this
                // request.
                callback(request, discount)
            }

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment with pos data: %s: %s", request, result.toJson())
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val msg = if (request == null) "Could not get request id for payment: %s" else "Could not process payment: $request -> %s"
                log(failure.asFailureException(request), msg, failure)
            }
        }
        client.transactionManager.requestFor(loyalty) { request ->
            log("Got request id for loyalty payment: %s -> %s", request.id, loyalty)

            val options = request.options
            // A bundle from the caller is used as is, so the key added next also appears in the
            // caller's own PersistableBundle.
            val posData = posData ?: PersistableBundle()
            posData.putInt("pos-defined-key", 42)
            // Assigned before process(), so the initial key is present when onAmount later adds
            // its entries.
            options.posData = posData
            log("Initial pos data: %s -> %s", posData, options.toJson())

            request.process()
        }
    }
}
