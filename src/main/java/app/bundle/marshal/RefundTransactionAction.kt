/*
 * Exposes a refund transaction built from an ActionDelegate. The update flag, amount, scheme and
 * POS reference (arguments one to three) are copied into vals at construction, so they keep those
 * values for the object's lifetime. Failures go back to the delegate.
 */
package app.bundle.marshal

import app.client.core.DelegatingActionHandler
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.RefundTransaction

internal class RefundTransactionAction(delegate: ActionDelegate) :
    DelegatingActionHandler<Transaction>(delegate), RefundTransaction {

    override val processingUpdates: Boolean = delegate.processingUpdates

    /**
     * No fallback is applied here, so a refund amount may be null.
     */
    override val amount: Amount? = delegate.arg1(Amount::class.java)
    override val scheme: Scheme? = delegate.arg2(Scheme::class.java)
    override val posReferenceNumber: String? = delegate.arg3(String::class.java)

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        return delegate.onFailure(manager, request, failure)
    }

}
