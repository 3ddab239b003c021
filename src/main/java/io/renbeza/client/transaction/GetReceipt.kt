package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Receipt
import io.renbeza.client.meta.Require

/**
 * Gets the receipt of the transaction of the request with [requestId].
 */
@Require(Privileges.GET_TRANSACTIONS)
interface GetReceipt : TransactionAction<Receipt> {

    val requestId: String?

    companion object Caller : Action.Caller
}
