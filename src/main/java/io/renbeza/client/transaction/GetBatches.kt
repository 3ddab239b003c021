package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Batch
import io.renbeza.client.meta.Require

/**
 * Gets the batches of transactions; the list comes in chunks.
 */
@Require(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
interface GetBatches : TransactionAction<List<Batch>> {

    companion object Caller : Action.Caller
}
