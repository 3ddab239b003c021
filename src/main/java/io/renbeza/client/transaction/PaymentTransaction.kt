package io.renbeza.client.transaction

import android.os.Looper
import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.RenbezaApp
import io.renbeza.client.meta.Require
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@Require(Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT)
interface PaymentTransaction : TransactionAction<Transaction>, MustRemainInBackground<Transaction>, ProcessingAction {

    /**
     * The amount to pay; null for an amount given in the Renbeza app once the transaction started.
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

    companion object Caller : Action.Caller {

        /**
         * Requests a payment of the [amount], late if null, and processes it if [process] is set;
         * the transaction or the failure goes to the [callback]. [process] has no default, so that
         * a call with trailing options stays the suspending call.
         *
         * @return the request, so it can still be changed and processed when [process] is false;
         * off the main thread the call waits until the app gave it, on the main thread (which must
         * not wait) only one obtained at once is returned
         */
        @Require(Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT)
        fun call(
            manager: TransactionManager,
            amount: Amount?,
            scheme: Scheme? = null,
            @Compatibility(operator = RenbezaApp.LessOrEqualThan, outcome = Outcome.FAILURE, version = "1.4.2") posReferenceNumber: String? = null,
            requestCode: Long? = null,
            process: Boolean,
            callback: (Transaction?, Failure?) -> Unit
        ): Request? {
            val given = CountDownLatch(1)

            class PaymentCallback(override val amount: Amount?, override val scheme: Scheme?, override val posReferenceNumber: String?) : PaymentTransaction {

                override fun onSuccess(request: Request, result: Transaction) {
                    callback(result, null)
                }

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                    given.countDown()
                    callback(null, failure)
                }
            }

            var obtained: Request? = null
            manager.requestFor(PaymentCallback(amount, scheme, posReferenceNumber), requestCode) { request ->
                obtained = request
                given.countDown()
                if (process) {
                    request.process()
                }
            }
            if (Looper.myLooper() != Looper.getMainLooper()) given.await(35, TimeUnit.SECONDS)
            return obtained
        }
    }
}
