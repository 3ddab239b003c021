package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.RenbezaApp
import io.renbeza.client.meta.Require

@Require(Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT)
interface RefundTransaction : TransactionAction<Transaction>, MustRemainInBackground<Transaction>, ProcessingAction {

    /**
     * The amount to refund; null for an amount given in the Renbeza app once the transaction
     * started.
     */
    val amount: Amount?

    /**
     * The scheme to use, the default if null.
     */
    @JvmDefault
    val scheme: Scheme?
        get() = null

    /**
     * Declared to fail with app versions up to 1.4.2, so leave it null there.
     */
    @Compatibility(operator = RenbezaApp.LessOrEqualThan, outcome = Outcome.FAILURE, version = "1.4.2")
    @JvmDefault
    val posReferenceNumber: String?
        get() = null

    companion object Caller : Action.Caller
}
