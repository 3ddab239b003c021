/*
 * Exposes a loyalty transaction built from an ActionDelegate. The update flag, amount, scheme and
 * POS reference are read once, at construction, from the delegate's first three arguments. Unlike
 * the payment and refund actions, the amount here is never null. Amount requests and failures are
 * handed back to the delegate.
 */
package app.bundle.marshal

import app.client.core.DelegatingActionHandler
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.LoyaltyTransaction

internal class LoyaltyTransactionAction(delegate: ActionDelegate) :
    DelegatingActionHandler<Transaction>(delegate), LoyaltyTransaction {

    override val processingUpdates: Boolean = delegate.processingUpdates

    /**
     * A null result from the first argument becomes a zero amount (0L) through defaultAmount, so
     * callers never see a null amount.
     */
    override val amount: Amount = delegate.arg1(Amount::class.java, false) ?: defaultAmount()
    override val scheme: Scheme? = delegate.arg2(Scheme::class.java)
    override val posReferenceNumber: String? = delegate.arg3(String::class.java)

    override fun onAmount(request: Request, id: LoyaltyId, callback: Action.Callback<Amount>) {
        // Passes the request, loyalty id and callback to the delegate under the name "onAmount";
        // the amount reaches the caller only through the callback, not through a return value.
        return delegate.onCallback(request, id, "onAmount", callback)
    }

    override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        return delegate.onFailure(manager, request, failure)
    }

    /**
     * Nothing in the currency the amounts default to elsewhere (Denmark's), for a delegate given
     * no amount; arg1 has already marked that argument invalid.
     */
    private fun defaultAmount(): Amount = Country.Denmark.amountOf(0L)

}
