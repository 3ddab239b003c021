package io.renbeza.client.transaction

import app.client.core.ActionMessages
import app.client.core.ChunkedListContinuation
import app.client.core.ContinuationAction
import app.bundle.marshal.TransactionStarter
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.RenbezaApp
import java.util.Locale

/**
 * Obtains the batches.
 *
 * @param manager transaction handling manager
 * @param requestCode correlation to completion callback
 *
 * @return list of batches
 *
 * @sample [GetBatches]
 */
@Require(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
public suspend fun GetBatches.Caller.call(manager: TransactionManager, requestCode: Long? = null): List<Batch> {
    // Unlike the transaction list, no page size is passed here, so the base class decides it.
    class GetBatchesRequest : ChunkedListContinuation<Batch>(), GetBatches {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
            // Forwards to the base failure handler, which needs only the request and the failure.
            onFailure(request, failure)
        }

        override fun toString(): String {
            return stringify("GetBatches.callAwait")
        }
    }
    // Null options means no extra request options are applied.
    return TransactionStarter.execute(manager, requestCode, GetBatchesRequest(), null)
}

/**
 * Obtains all the transactions of the batch with the provided number.
 *
 * @param manager transaction handling manager
 * @param batchNumber batch number, may be null
 * @param origin where to look for the transactions, any if null
 * @param requestCode correlation to completion callback
 *
 * @return list of transactions
 *
 * @sample [GetTransactions]
 */
@Require(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
public suspend fun GetTransactions.Caller.call(manager: TransactionManager, batchNumber: String? = null, origin: Tier? = null, requestCode: Long? = null): List<Transaction> {
    // Uses the same TRANSACTION_LIMIT as the callback variant, so results are chunked identically.
    class GetTransactionsRequest(override val batchNumber: String?, override val origin: Tier?) : ChunkedListContinuation<Transaction>(GetTransactions.TRANSACTION_LIMIT), GetTransactions {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
            onFailure(request, failure)
        }

        override fun toString(): String {
            val suffix = "batch-number: ${batchNumber ?: "none"}; origin: ${origin ?: "any"}"
            // Logs the code of the running request, which may not exist yet, not the requestCode
            // argument.
            return ActionMessages.buildMessage(this, "GetTransactions.callAwait", request?.requestCode, suffix)
        }
    }
    return TransactionStarter.execute(manager, requestCode, GetTransactionsRequest(batchNumber, origin), null)
}

/**
 * Cancels the transaction with the given request ID, the latest one if null.
 *
 * @param options callback for setting additional options
 *
 * @sample [CancellationTransaction]
 */
@Require(Privileges.CANCELLATION)
public suspend fun CancellationTransaction.Caller.call(manager: TransactionManager, requestId: String? = null, locale: Locale? = null, requestCode: Long? = null, options: (TransactionRequestOptions.() -> Unit)? = null): Transaction {
    class CancellationRequest(override val requestId: String?) : ContinuationAction<Transaction>(), CancellationTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
            onFailure(request, failure)
        }

        override fun toString(): String {
            val suffix = "request-id: ${requestId ?: "latest"}; locale: ${locale ?: "default"}"
            return ActionMessages.buildMessage(this, "CancellationTransaction.callAwait", request?.requestCode, suffix)
        }
    }
    // Options run first, so a non-null locale wins over any card holder locale the options set.
    return TransactionStarter.execute(manager, requestCode, CancellationRequest(requestId)) {
        options?.invoke(this)
        // A null locale leaves whatever the options or defaults provided.
        if (locale != null) {
            this.cardHolderLocale = locale
        }
    }
}

/**
 * Obtains a receipt for the specified transaction.
 *
 * @param manager transaction handling manager
 * @param requestId transaction request ID
 * @param locale localization for receipt elements, default if null
 * @param requestCode correlation to completion callback
 *
 * @return receipt for the requested transaction request
 *
 * @sample [GetReceipt]
 */
@Require(Privileges.GET_TRANSACTIONS)
public suspend fun GetReceipt.Caller.call(manager: TransactionManager, requestId: String?, locale: Locale? = null, requestCode: Long? = null): Receipt {
    class ReceiptRequest(override val requestId: String?) : ContinuationAction<Receipt>(), GetReceipt {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
            onFailure(request, failure)
        }

        override fun toString(): String {
            return ActionMessages.buildMessage(this, "GetReceipt.callAwait", request?.requestCode, "request-id: $requestId; locale: ${locale ?: "default"}")
        }
    }
    // The card holder locale is set only when given; otherwise the default receipt localization
    // applies.
    return TransactionStarter.execute(manager, requestCode, ReceiptRequest(requestId)) {
        if (locale != null) {
            this.cardHolderLocale = locale
        }
    }
}

/**
 * Obtains a specified transaction.
 *
 * @param manager transaction handling manager
 * @param requestId transaction request ID
 * @param locale card holder locale; a local receipt is requested if set, a remote one otherwise
 * @param requestCode correlation to completion callback
 *
 * @return the requested transaction
 *
 * @sample [GetTransaction]
 */
@Require(Privileges.GET_TRANSACTIONS)
public suspend fun GetTransaction.Caller.call(manager: TransactionManager, requestId: String?, locale: Locale? = null, requestCode: Long? = null): Transaction {
    class TransactionRequest(override val requestId: String?) : ContinuationAction<Transaction>(), GetTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
            onFailure(request, failure)
        }

        override fun toString(): String {
            return ActionMessages.buildMessage(this, "GetTransaction.callAwait", request?.requestCode, "request-id: $requestId; receipt: ${locale ?: "no"}")
        }
    }
    return TransactionStarter.execute(manager, requestCode, TransactionRequest(requestId)) {
        // The locale doubles as the receipt switch: null requests a remote receipt, set requests a
        // local one.
        receipt = if (locale == null) Tier.REMOTE else Tier.LOCAL
        // Assigned even when null, so the locale always matches the receipt tier chosen above.
        cardHolderLocale = locale
    }
}

/**
 * @param manager transaction handling manager
 * @param amount transaction amount, late if null
 * @param scheme scheme to use, default if null
 * @param requestCode correlation to completion callback
 * @param options additional transaction request options
 *
 * @return completed or failed transaction
 *
 * @sample [PaymentTransaction]
 */
@Require(Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT)
public suspend fun PaymentTransaction.Caller.call(manager: TransactionManager, amount: Amount?, scheme: Scheme? = null, @Compatibility(operator = RenbezaApp.LessOrEqualThan, outcome = Outcome.FAILURE, version = "1.4.2") posReferenceNumber: String? = null, requestCode: Long? = null, options: (TransactionRequestOptions.() -> Unit)? = null): Transaction {
    // A null amount means a late amount, supplied after the transaction starts.
    class PaymentRequest(override val amount: Amount?, override val scheme: Scheme?, override val posReferenceNumber: String?) : ContinuationAction<Transaction>(), PaymentTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
            onFailure(request, failure)
        }

        override fun toString(): String {
            // Null values log as "late", "default" and "none".
            val suffix = "amount: ${amount ?: "late"}; scheme: ${scheme ?: "default"}; pos-ref-num: ${posReferenceNumber ?: "none"}"
            return ActionMessages.buildMessage(this, "PaymentTransaction.callAwait", request?.requestCode, suffix)
        }
    }
    // Options are passed through untouched and may be null.
    return TransactionStarter.execute(manager, requestCode, PaymentRequest(amount, scheme, posReferenceNumber), options)
}

/**
 * @param manager transaction handling manager
 * @param amount transaction amount, late if null
 * @param scheme scheme to use, default if null
 * @param requestCode correlation to completion callback
 * @param options additional transaction request options
 *
 * @return completed or failed transaction
 *
 * @sample [RefundTransaction]
 */
@Require(Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT)
public suspend fun RefundTransaction.Caller.call(manager: TransactionManager, amount: Amount?, scheme: Scheme? = null, @Compatibility(operator = RenbezaApp.LessOrEqualThan, outcome = Outcome.FAILURE, version = "1.4.2") posReferenceNumber: String? = null, requestCode: Long? = null, options: (TransactionRequestOptions.() -> Unit)? = null): Transaction {
    // Mirrors the payment request; a null amount means a late refund amount.
    class RefundRequest(override val amount: Amount?, override val scheme: Scheme?, override val posReferenceNumber: String?) : ContinuationAction<Transaction>(), RefundTransaction {
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
            onFailure(request, failure)
        }

        override fun toString(): String {
            val suffix = "amount: ${amount ?: "late"}; scheme: ${scheme ?: "default"}; pos-ref-num: ${posReferenceNumber ?: "none"}"
            return ActionMessages.buildMessage(this, "RefundTransaction.callAwait", request?.requestCode, suffix)
        }
    }
    return TransactionStarter.execute(manager, requestCode, RefundRequest(amount, scheme, posReferenceNumber), options)
}
