/*
 * Defines the action that fetches a list of transactions, optionally narrowed by a batch number
 * and an origin tier; both filters are null by default, and the log text renders null as "none"
 * and "any". The companion Caller builds a local TransactionListCallback that is both a
 * ChunkedListCallback, sized by TRANSACTION_LIMIT, and a GetTransactions carrying the filters. It
 * submits that callback through manager.requestFor and returns its Boolean. The Java overload only
 * adapts a BiConsumer to the Kotlin lambda form, so both entry points take the same path.
 */
package io.renbeza.client.transaction

import app.client.core.ActionMessages
import app.client.core.ChunkedListCallback
import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require
import java.util.function.BiConsumer

@Require(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
public interface GetTransactions : TransactionAction<List<Transaction>> {

    @JvmDefault
    public val batchNumber: String?
        get() = null

    @JvmDefault
    public val origin: Tier?
        get() = null


    public companion object Caller : Action.Caller {

        /**
         * Passed as the first argument to ChunkedListCallback here, and to ChunkedListContinuation
         * in the suspend variant, so both paths use the same value.
         */
        public const val TRANSACTION_LIMIT: Int = 250

        @Require(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
        @JvmStatic
        @JvmOverloads
        public fun call(manager: TransactionManager, batchNumber: String? = null, origin: Tier? = null, requestCode: Long? = null, callback: BiConsumer<List<Transaction>?, Failure?>): Boolean {
            // JvmOverloads generates the Java overloads for the defaulted parameters, and
            // callback::accept turns the BiConsumer into the function type the Kotlin overload
            // expects.
            return call(manager, batchNumber, origin, requestCode, callback::accept)
        }

        @Require(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
        public fun call(manager: TransactionManager, batchNumber: String? = null, origin: Tier? = null, requestCode: Long? = null, callback: (List<Transaction>?, Failure?) -> Unit): Boolean {
            class TransactionListCallback(batchNumber: String?, origin: Tier?, callback: (List<Transaction>?, Failure?) -> Unit) :
                    ChunkedListCallback<Transaction>(TRANSACTION_LIMIT, callback),
                    GetTransactions {

                /**
                 * This overrides the interface's null default so that the caller's filter reaches
                 * the request.
                 */
                override val batchNumber: String? = batchNumber

                override val origin: Tier? = origin

                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                    // The qualified super call picks the ChunkedListCallback implementation when
                    // the supertypes both offer onFailure.
                    super<ChunkedListCallback>.onFailure(manager, request, failure)
                }

                override fun toString(): String {
                    // With both filters null, the suffix reads "batch-number: none; origin: any".
                    val suffix = "batch-number: ${batchNumber ?: "none"}; origin: ${origin ?: "any"}"
                    return ActionMessages.buildMessage(this, "GetTransactions.call", requestCode, suffix)
                }

            }
            // The lambda calls process on the value that requestFor hands it.
            return manager.requestFor(TransactionListCallback(batchNumber, origin, callback), requestCode) {
                it.process()
            }
        }

    }

}
