package app.client.core.transaction

import app.client.core.ClientImpl
import app.client.core.ProcessedRequest
import io.renbeza.client.RequestState
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction

/**
 * Tells whether a processed transaction can still be cancelled: a payment or refund that
 * succeeded within the cancellation interval of the app's capabilities.
 */
internal class TransactionFilter(private val client: ClientImpl) : (ProcessedRequest<*>) -> Boolean {

    override fun invoke(processed: ProcessedRequest<*>): Boolean {
        val interval = client.clientManager.currentState()?.cancellationInterval ?: return false
        return processed.state == RequestState.SUCCEEDED &&
                (PaymentTransaction::class.java.isAssignableFrom(processed.action) ||
                        RefundTransaction::class.java.isAssignableFrom(processed.action)) &&
                System.currentTimeMillis() - processed.completed <= interval
    }
}
