/*
 * Declares a PURCHASE-privileged loyalty transaction. Implementers give a fixed amount and answer
 * onAmount by passing an Amount for the given LoyaltyId to the callback. The scheme and POS
 * reference number are null unless overridden.
 */
package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.RenbezaApp

@Require(Privileges.PURCHASE)
interface LoyaltyTransaction : TransactionAction<Transaction>, MustRemainInBackground<Transaction>, ProcessingAction {

    val amount: Amount

    fun onAmount(request: Request, loyaltyId: LoyaltyId, callback: Action.Callback<Amount>)

    @JvmDefault
    val scheme: Scheme?
        get() = null

    /**
     * It carries a compatibility marker tied to app version 1.4.2 with a FAILURE outcome.
     */
    @Compatibility(operator = RenbezaApp.LessOrEqualThan, outcome = Outcome.FAILURE, version = "1.4.2")
    @JvmDefault
    val posReferenceNumber: String?
        get() = null

}
