/*
 * Handles the eight transaction action types for the request machinery it inherits. configFor
 * gives each type its bucket and timeout, and createRequest wraps delegates so the action reaches
 * descriptorFor and becomes an ActionContext carrying its amount. dispatch takes over only the
 * card step of a loyalty transaction and leaves every other step to the inherited dispatch.
 * actionType maps an action instance back to the interface class that configFor is keyed by, so
 * the two must list the same types.
 */
package app.client.core.transaction

import app.activity.tasks.SmallBuckets
import app.bundle.marshal.AmountAction
import app.bundle.marshal.BundleMarshaller
import app.bundle.marshal.CancellationTransactionAction
import app.bundle.marshal.GetBatchesAction
import app.bundle.marshal.GetReceiptAction
import app.bundle.marshal.GetTransactionAction
import app.bundle.marshal.GetTransactionsAction
import app.bundle.marshal.LoyaltyTransactionAction
import app.bundle.marshal.PaymentTransactionAction
import app.bundle.marshal.RefundTransactionAction
import app.bundle.message.Destination
import app.bundle.message.Resolution
import app.bundle.marshal.TransactionOptions
import app.client.core.RequestOptionsImpl
import app.client.core.ActionContext
import app.client.core.ActionDescriptor
import app.client.core.ActionRegistry
import app.client.core.ActionRequest
import app.client.core.Protocol
import app.client.core.RequestManager
import app.client.request.ActionDispatcher
import app.sdk.common.ipc.protocol.ActionIds
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.transaction.CancellationTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager

/**
 * Sends the transaction actions, as RenbezaConfigManager sends the config actions.
 */
internal class TransactionManagerImpl(registry: ActionRegistry<TransactionAction<*>>) :
    RequestManager<TransactionAction<*>>(registry), TransactionManager {

    override fun getPriority() = 10

    override fun optionsFor(destination: Destination): RequestOptionsImpl = TransactionOptions(destination)

    /**
     * Transactions allow 15 minutes; the loyalty transaction asks the app for the amount once the
     * card is read.
     */
    override fun configFor(type: Class<*>): ActionDescriptor<*>? =
        when {
            // Classes are compared by identity, so only the exact interface class matches; any
            // other class falls through to null.
            type === PaymentTransaction::class.java -> ActionDescriptor(PaymentTransaction::class.java, SmallBuckets.bucket1000, timeout = 900_000L)
            type === RefundTransaction::class.java -> ActionDescriptor(RefundTransaction::class.java, SmallBuckets.bucket2000, timeout = 900_000L)
            type === CancellationTransaction::class.java -> ActionDescriptor(CancellationTransaction::class.java, SmallBuckets.bucket3000, timeout = 900_000L)
            // dispatch looks up the filter stored under the card key; without this pair it returns
            // false for that step.
            type === LoyaltyTransaction::class.java -> ActionDescriptor(
                LoyaltyTransaction::class.java,
                SmallBuckets.bucket4000,
                timeout = 900_000L,
                pairs = arrayOf(ActionIds.CARD to ActionDescriptor.ActionFilter.ofLevelOne(true))
            )
            // Read-only lookups get 35 seconds, the same as ActionDispatcher's fallback for a
            // descriptor without a timeout.
            type === GetTransaction::class.java -> ActionDescriptor(GetTransaction::class.java, SmallBuckets.bucket10000, timeout = 35_000L)
            type === GetReceipt::class.java -> ActionDescriptor(GetReceipt::class.java, SmallBuckets.bucket10010, timeout = 35_000L)
            type === GetBatches::class.java -> ActionDescriptor(GetBatches::class.java, SmallBuckets.bucket10100, timeout = 35_000L)
            type === GetTransactions::class.java -> ActionDescriptor(GetTransactions::class.java, SmallBuckets.bucket10200, timeout = 35_000L)
            else -> null
        }

    override fun createDispatcher(): ActionDispatcher<TransactionAction<*>> =
        ActionDispatcher(this, BundleMarshaller(client, log))

    override fun createRequest(actionOrDelegate: Action<*>): ActionContext<*>? {

        // Delegates are wrapped in their concrete action class, and other actions are used as they
        // are. A delegate of an unknown type gives null, so no context is created.
        val action = if (actionOrDelegate is ActionDelegate)
            // Matching uses equality on Class, so a delegate must report the exact interface class
            // to be wrapped.
            when (actionOrDelegate.type) {
                PaymentTransaction::class.java -> PaymentTransactionAction(actionOrDelegate)
                RefundTransaction::class.java -> RefundTransactionAction(actionOrDelegate)
                CancellationTransaction::class.java -> CancellationTransactionAction(actionOrDelegate)
                LoyaltyTransaction::class.java -> LoyaltyTransactionAction(actionOrDelegate)
                GetTransaction::class.java -> GetTransactionAction(actionOrDelegate)
                GetReceipt::class.java -> GetReceiptAction(actionOrDelegate)
                GetBatches::class.java -> GetBatchesAction(actionOrDelegate)
                GetTransactions::class.java -> GetTransactionsAction(actionOrDelegate)
                else -> null
            }
        else
            actionOrDelegate as TransactionAction<*>

        // A payment or refund's amount is the extra that picks its privilege: late when absent.
        val amount = (action as? PaymentTransaction)?.amount ?: (action as? RefundTransaction)?.amount
        // Null comes back when no action was made or descriptorFor gives nothing; the amount is
        // null for every action except a payment or refund.
        return action?.let(::descriptorFor)?.let { ActionContext(action, it, amount) }
    }

    /**
     * Serves the card step of a loyalty transaction: the app is asked for the amount.
     */
    override fun dispatch(request: ActionRequest, key: Resolution, value: Any?, callback: Protocol): Boolean {
        val action = request.context.action
        if (action is LoyaltyTransaction && key == ActionIds.CARD) {
            // When no filter is stored for the card key, false is returned at once and the
            // inherited dispatch is not tried.
            val filter = request.context.takeFlag(key) as? ActionDescriptor.ActionFilter ?: return false
            // The app has 60 seconds to supply the amount. Its answer goes to the step's callback
            // together with the stored filter and the request's POS data.
            val amountCallback = AmountAction(this, request, 60_000L) { _, r, amount, failure ->
                callback(r, amount, filter, r.options.posData, failure)
            }
            // The request is marked as dispatching only while onAmount runs; the finally clears
            // the mark even when onAmount throws.
            request.markDispatching(true)
            try {
                // A card value of any other type throws ClassCastException here, and the finally
                // still clears the mark.
                action.onAmount(request, value as LoyaltyId, amountCallback)
            } finally {
                request.markDispatching(false)
            }
            // True means the step was taken here; the amount arrives later through amountCallback.
            return true
        }
        // Other actions, and the other steps of a loyalty transaction, take the inherited path.
        return super.dispatch(request, key, value, callback)
    }

    /**
     * Reverses createRequest's wrapping: a wrapped action still implements its interface and so
     * maps to the class that configFor expects; any other action gives null.
     */
    override fun actionType(actionOrResult: Action<*>): Class<out Action<*>?>? =
        when (actionOrResult) {
            is PaymentTransaction -> PaymentTransaction::class.java
            is RefundTransaction -> RefundTransaction::class.java
            is CancellationTransaction -> CancellationTransaction::class.java
            is LoyaltyTransaction -> LoyaltyTransaction::class.java
            is GetTransaction -> GetTransaction::class.java
            is GetReceipt -> GetReceipt::class.java
            is GetBatches -> GetBatches::class.java
            is GetTransactions -> GetTransactions::class.java
            else -> null
        }
}
