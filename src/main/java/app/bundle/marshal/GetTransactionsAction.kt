/*
 * Exposes a transaction-list request built from an ActionDelegate. The batch number and origin
 * tier are read once, at construction, from the delegate's first and second arguments. Failures
 * are passed straight back to the delegate.
 */
package app.bundle.marshal

import app.client.core.ChunkedListDelegate
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.GetTransactions

internal class GetTransactionsAction(delegate: ActionDelegate) :
    ChunkedListDelegate<Transaction>(delegate), GetTransactions {

    override val batchNumber: String? = delegate.arg1(String::class.java)
    override val origin: Tier? = delegate.arg2(Tier::class.java)

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        delegate.onFailure(manager, request, failure)
    }

}
