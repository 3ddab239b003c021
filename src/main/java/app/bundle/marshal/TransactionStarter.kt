package app.bundle.marshal

import app.client.core.ContinuationAction
import app.client.core.LockedAction
import app.client.core.RequestAwaiter
import app.client.core.RequestManager
import io.renbeza.client.Request
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager

internal object TransactionStarter {

    /**
     * Creates a new request for the given action through the manager.
     *
     * @param requestId the ID of the request (if available)
     * @param action the action to apply to the request
     * @param timeout the timeout to apply to the action
     * @param supplier a supplier for transaction options
     * @return the newly created request
     */
    @JvmStatic
    fun createRequest(
        manager: TransactionManager,
        requestId: Long?,
        lockOnce: Boolean,
        action: LockedAction,
        timeout: Long = 30000L,
        supplier: ((TransactionOptions) -> Unit)? = null
    ): Request {
        // The manager must also be a RequestManager, or this cast throws ClassCastException. The
        // default timeout is 30000.
        return (manager as RequestManager).createRequest(action, requestId, lockOnce, timeout, supplier)
    }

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
        supplier: ((TransactionOptions) -> Unit)
    ): R where A : ContinuationAction<R>, A : TransactionAction<R> =
        RequestAwaiter.requestAndAwait((manager as RequestManager), transaction, requestId, supplier)
}
