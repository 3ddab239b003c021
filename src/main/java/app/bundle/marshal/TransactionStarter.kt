package app.bundle.marshal

import app.client.core.ContinuationAction
import app.client.core.RequestAwaiter
import app.client.core.RequestManager
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager

internal object TransactionStarter {

    /**
     * Executes the specified transaction by creating a request and awaiting its result.
     *
     * @param requestId the ID of the request (if available)
     * @param transaction the transaction to execute
     * @param supplier a supplier for transaction options
     * @return the transaction result
     */
    @JvmStatic
    suspend fun <A, R> execute(
        manager: TransactionManager,
        requestId: Long?,
        transaction: A,
        supplier: (TransactionOptions.() -> Unit)?
    ): R where A : ContinuationAction<R>, A : TransactionAction<R> =
        RequestAwaiter.requestAndAwait((manager as RequestManager<TransactionAction<*>>), transaction, requestId, supplier)
}
