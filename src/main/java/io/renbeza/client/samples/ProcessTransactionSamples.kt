/*
 * Two samples build an anonymous transaction action whose callbacks only log, then hand it to the
 * client's transaction manager with an optional request code. The lambda given to requestFor
 * receives the request and processes it. The payment sample first sets receipt options on that
 * request, so they must be set before process is called. Each sample returns the Boolean that
 * requestFor gives back.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Locale

object ProcessTransactionSamples {

    /**
     * Pays the [amount] and asks for a receipt made locally in the card holder's locale.
     */
    fun paymentTransactionWithReceiptSample(client: Client, amount: Amount, requestCode: Long? = null): Boolean {
        val log = client.log
        // Only the amount is given; scheme and posReferenceNumber keep the interface defaults of
        // null.
        val payment = object : PaymentTransaction {
            override val amount = amount

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed payment with localised receipt: %s -> %s: %s", result.state, result.store, result)
                // The receipt may be null, for example when none was made, and then the text "no
                // receipt" is logged instead.
                log("Receipt locale: %s", result.receipt?.locale ?: "no receipt")
                log(result.receipt?.format() ?: "no receipt")
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The request may be null here, and it is passed on as it is to build the
                // exception that is logged.
                log(failure.asFailureException(request), "Could not process payment: %s", failure)
            }
        }
        return client.transactionManager.requestFor(payment, requestCode) { request ->
            (request.options as? TransactionRequestOptions)?.let {
                it.receipt = Tier.LOCAL
                it.cardHolderLocale = Locale.US
            }
            // Runs after the options are set, so the local receipt and the US locale apply to this
            // payment.
            request.process()
        }
    }

    /**
     * Cancels the transaction of the request [requestId], the latest one if null.
     */
    fun cancellationTransactionSample(client: Client, requestId: String? = null, requestCode: Long? = null): Boolean {
        val log = client.log
        val cancellation = object : CancellationTransaction {
            // A null requestId cancels the latest transaction.
            override val requestId = requestId

            override fun onSuccess(request: Request, result: Transaction) {
                log("Processed cancellation: %s -> %s: %s", result.state, result.store, result)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The word "latest" is logged when requestId is null, which matches what the
                // cancellation did.
                log(failure.asFailureException(request), "Could not process cancellation: %s -> %s", requestId ?: "latest", failure)
            }
        }
        return client.transactionManager.requestFor(cancellation, requestCode) { request ->
            request.process()
        }
    }
}
