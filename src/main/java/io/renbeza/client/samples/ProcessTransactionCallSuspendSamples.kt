/*
 * Runs sample payment, refund and cancellation transactions through the client's transaction
 * manager and logs each outcome with the client's logger. Every function follows the same path: it
 * suspends on the matching `call` extension, logs the transaction's state and store, and returns
 * the transaction. A `FailureException` is logged with the failure's request id and turns into a
 * null return. No state is shared between the functions, so they can be called in any order with
 * any `Client`.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.call

import java.util.Locale

object ProcessTransactionCallSuspendSamples {

    //
    // Process Payment
    //

    suspend fun paymentTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val logger = client.log

        try {

            val transaction = PaymentTransaction.call(client.transactionManager, amount, scheme)
            // The log message depends on both the requested scheme and the scheme on the result.
            // For example, a null request whose result carries a scheme is logged as "default
            // scheme". A `NO_SCHEME` request whose result still has a scheme is logged as "default
            // scheme (ignored no scheme)".
            when (scheme) {
                null -> when (transaction.scheme) {
                    null -> logger("Processed payment with no scheme (no default): %s -> %s: %s", transaction.state, transaction.store, transaction)
                    else -> logger("Processed payment with default scheme: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
                }
                Scheme.NO_SCHEME -> when (transaction.scheme) {
                    null -> logger("Processed payment with no scheme: %s -> %s: %s", transaction.state, transaction.store, transaction)
                    else -> logger("Processed payment with default scheme (ignored no scheme): %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
                }
                else -> logger("Processed payment with specified scheme: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
            }

            return transaction

        } catch (e: FailureException) {

            // Only `FailureException` is caught here; any other exception thrown by `call`
            // propagates to the caller.
            logger(e, "Could not process payment: %s", e.failure.requestId)

        }

        // This line is reached only after a `FailureException` was caught and logged.
        return null
    }

    suspend fun paymentTransactionWithReceiptSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val logger = client.log

        try {

            // The trailing block configures the request before it runs, asking for a `Tier.LOCAL`
            // receipt and a US card-holder locale. The locale log below reads the locale back from
            // the receipt.
            val transaction = PaymentTransaction.call(client.transactionManager, amount, scheme) {
                receipt = Tier.LOCAL
                cardHolderLocale = Locale.US
            }

            logger("Processed payment with localised receipt: %s -> %s: %s", transaction.state, transaction.store, transaction)


            // `receipt` is nullable, so each use below falls back to the text "no receipt" and the
            // logger always gets a string.
            val receipt = transaction.receipt

            logger("Receipt locale: %s", receipt?.locale ?: "no receipt")

            // The formatted receipt text itself is passed as the logger's message, with no extra
            // arguments.
            logger(receipt?.format() ?: "no receipt")


            return transaction

        } catch (e: FailureException) {

            logger(e, "Could not process payment: %s", e.failure.requestId)

        }

        return null
    }

    suspend fun paymentTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Transaction? {
        val logger = client.log

        try {

            // No amount given: it is supplied later
            val transaction = PaymentTransaction.call(client.transactionManager, null, scheme)

            // The amount is logged from the finished transaction, because none was passed to the
            // call.
            logger("Processed payment: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.amount, transaction)

            return transaction

        } catch (e: FailureException) {

            logger(e, "Could not process payment: %s", e.failure.requestId)

        }

        return null
    }


    //
    // Process Refund
    //

    suspend fun refundTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val logger = client.log

        try {

            val transaction = RefundTransaction.call(client.transactionManager, amount, scheme)

            logger("Processed refund: %s -> %s: %s", transaction.state, transaction.store, transaction)

            return transaction

        } catch (e: FailureException) {

            logger(e, "Could not process refund: %s", e.failure.requestId)

        }

        return null
    }

    suspend fun refundTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Transaction? {
        val logger = client.log

        try {

            // No amount given: it is supplied later
            val transaction = RefundTransaction.call(client.transactionManager, null, scheme)

            // As with the late-amount payment, the amount comes from the completed transaction
            // rather than from any argument.
            logger("Processed refund: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.amount, transaction)

            return transaction

        } catch (e: FailureException) {

            logger(e, "Could not process refund: %s", e.failure.requestId)

        }

        return null
    }


    //
    // Process Cancellation
    //

    suspend fun cancellationTransactionSample(client: Client, requestId: String? = null, locale: Locale? = null): Transaction? {
        val logger = client.log

        try {

            // `requestId` and `locale` default to null and are passed to `call` unchanged.
            val transaction = CancellationTransaction.call(client.transactionManager, requestId, locale)

            logger("Processed cancellation: %s -> %s: %s", transaction.state, transaction.store, transaction)

            return transaction

        } catch (e: FailureException) {

            // The failure's request id is logged next to the `requestId` argument, so the two ids
            // can be compared when a cancellation fails.
            logger(e, "Could not process payment: %s -> %s", e.failure.requestId, requestId)

        }

        return null
    }

}
