package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require

/**
 * Cancels the transaction of the request with [requestId], the latest one if null.
 */
@Require(Privileges.CANCELLATION)
interface CancellationTransaction : TransactionAction<Transaction> {

    val requestId: String?

    companion object Caller : Action.Caller
}
