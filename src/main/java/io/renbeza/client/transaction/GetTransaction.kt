package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require

/**
 * Gets the transaction of the request with [requestId].
 */
@Require(Privileges.GET_TRANSACTIONS)
interface GetTransaction : TransactionAction<Transaction> {

    val requestId: String?

    companion object Caller : Action.Caller
}
