/*
 * Tests the transaction calls of a client's transactionManager against the installed app:
 * payments, refunds, loyalty, cancellations, reads of transactions, receipts and batches, chunked
 * lists, aborts and delegates. Each test either awaits a suspend call, getting back a Result so a
 * failure can be checked without throwing, or posts a request with requestFor and idles the main
 * looper until a callback records an event. Many tests first change app.state (privileges, keypad
 * amounts, stored transactions, page size), then check both what is returned and the app's state
 * afterwards.
 */
package io.renbeza.client.transaction

import android.os.PersistableBundle
import io.renbeza.ServerService
import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.FailureUtil
import io.renbeza.client.Manager
import io.renbeza.client.OutputTypes
import io.renbeza.client.Privileges
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaHost
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.chunk
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Currency
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TransactionJobsTest {

    /**
     * The app installed for the current test; tests change its state and read it back.
     */
    private lateinit var app: ServerService

    private val dkk = Currency.getInstance("DKK")

    @Before
    fun install() {
        // Runs before every test, so app is the one installed for that test.
        app = RenbezaHost.install()
    }

    @After
    fun dispose() {
        // Runs after every test, failed or not, so the test's client is disposed.
        Renbeza.disposeClient()
    }

    /** Runs a suspend call on the test thread while the main looper runs; its result or throwable. */
    private fun <T> await(call: suspend () -> T): Result<T> {
        // runCatching inside async makes the job complete normally even when the call throws, with
        // the failure carried in the Result.
        val job = CoroutineScope(Dispatchers.Unconfined).async { runCatching { call() } }
        // If the job never completes while the looper runs, the test fails here.
        assertTrue(RenbezaHost.idleUntil { job.isCompleted })
        // The job completed normally with a Result, so getCompleted hands that Result back.
        return job.getCompleted()
    }

    /** A loyalty transaction whose [onAmount] answers or aborts; its events go to [events]. */
    private open inner class Loyalty(val events: MutableList<String>) : LoyaltyTransaction, RequestHandler {
        /**
         * The amount given up front is 0; the amount actually charged comes from onAmount.
         */
        override val amount = Amount(0, dkk)
        override fun onAmount(request: Request, loyaltyId: LoyaltyId, callback: Action.Callback<Amount>) {
            // Records the loyalty id the app read; the app reports LOYALTY-1111.
            events += "amount ${loyaltyId.id}"
            // Answers 700 DKK, so a successful transaction records "success 700".
            callback(request, Amount(700, dkk))
        }
        override fun onSuccess(request: Request, result: Transaction) { events += "success ${result.amount?.value}" }
        override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) { events += "failure ${failure.code}" }
        override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
            // rootCause follows the failure chain to its innermost failure. The tests expect the
            // app's 800 there, even when onFailure gets another code.
            events += "abort ${FailureUtil.rootCause(failure)?.code}"
        }
        /**
         * onFinal comes after onSuccess or onFailure, so the tests wait for "final" as the end of
         * a request.
         */
        override fun onFinal(manager: Manager<*>?, requestCode: Long?, request: Request?, produced: Any?) { events += "final" }
    }

    @Test
    fun paymentReportsProcessingUpdates() {
        val client = RenbezaHost.newClient()
        val updates = CopyOnWriteArrayList<String?>()
        var result: Transaction? = null
        client.transactionManager.requestFor(object : PaymentTransaction, RequestHandler {
            override val amount = Amount(1200, dkk)
            // Asks for processing updates, which the app passes to onProcessing while the payment
            // runs.
            override val processingUpdates = true
            override fun onSuccess(request: Request, transaction: Transaction) { result = transaction }
            override fun onProcessing(request: Request, update: String?) { updates += update }
        }) { it.process() }
        assertTrue(RenbezaHost.idleUntil { result != null })
        assertEquals(Amount(1200, dkk), result?.amount)
        assertEquals(TransactionStates.COMPLETED.name, result?.state?.name)
        // The first update the app sends begins with "card read".
        assertTrue(updates.first()!!.startsWith("card read"))
    }

    /** A request's options print the receipt tier they send, and an empty POS data bundle as {} in JSON. */
    @Test
    fun requestOptionsOutput() {
        var options: RequestOptions? = null
        RenbezaHost.newClient().transactionManager.requestFor(object : PaymentTransaction {
            override val amount = Amount(100, dkk)
            override fun onSuccess(request: Request, result: Transaction) {}
        }) { request ->
            (request.options as TransactionRequestOptions).receipt = Tier.LOCAL
            request.options.posData = PersistableBundle()
            options = request.options
        }
        assertTrue(RenbezaHost.idleUntil { options != null })
        assertEquals("LOCAL", options!!.toOutput(OutputTypes.BUNDLE)!!.getString("receipt"))
        val json = JSONObject(options!!.toOutput(OutputTypes.JSON)!!)
        assertEquals("LOCAL", json.getString("receipt"))
        // An empty PersistableBundle is written as an empty JSON object, not left out.
        assertEquals(0, json.getJSONObject("posData").length())
    }

    /** Without an amount the cashier types it in the app after the card; a refund takes the given one. */
    @Test
    fun latePaymentAndRefund() {
        val tm = RenbezaHost.newClient().transactionManager
        // The keypad holds amounts the app takes when a request has no amount; this one is used by
        // the null-amount payment.
        app.state.keypad += Amount(4300, dkk)
        assertEquals(Amount(4300, dkk), await { PaymentTransaction.call(tm, null) }.getOrThrow().amount)
        // The amount is given here, so the keypad is not read, and the transaction type is REFUND.
        val refund = await { RefundTransaction.call(tm, Amount(500, dkk)) }.getOrThrow()
        assertEquals("REFUND", refund.type?.name)
        assertEquals(Amount(500, dkk), refund.amount)
    }

    /** A client connected to the app after [missing] were taken out of its privileges. */
    private fun managerWithout(vararg missing: Privileges): TransactionManager {
        // The privileges are removed before the client is made, so the client connects already
        // seeing the smaller set.
        app.state.privileges.removeAll(missing.toSet())
        val client = RenbezaHost.newClient()
        var connected = false
        // Connecting waits for the handshake, so the client knows the privileges before the first
        // call.
        client.clientManager.connect { connected = true }
        assertTrue(RenbezaHost.idleUntil { connected })
        return client.transactionManager
    }

    /**
     * Null when the call succeeded or threw something other than FailureException.
     */
    private fun codeOf(result: Result<*>) = (result.exceptionOrNull() as? FailureException)?.failure?.code

    /** An amount needs the plain privilege and no amount the late one, for payments and refunds alike. */
    @Test
    fun amountPicksTheRequiredPrivilege() {
        // With PURCHASE_LATE_AMOUNT and REFUND gone, a payment with an amount works, a payment
        // without one fails with 430, and a refund with an amount fails with 430. A refund without
        // an amount still works, because its privilege was kept; it takes the 4300 queued below.
        val tm = managerWithout(Privileges.PURCHASE_LATE_AMOUNT, Privileges.REFUND)
        app.state.keypad += Amount(4300, dkk)
        assertEquals(Amount(1234, dkk), await { PaymentTransaction.call(tm, Amount(1234, dkk)) }.getOrThrow().amount)
        assertEquals(430, codeOf(await { PaymentTransaction.call(tm, null) }))
        assertEquals(430, codeOf(await { RefundTransaction.call(tm, Amount(500, dkk)) }))
        assertEquals(Amount(4300, dkk), await { RefundTransaction.call(tm, null) }.getOrThrow().amount)
    }

    /** A failure before any request exists reaches the callback, with no request to name. */
    @Test
    fun missingPrivilegeReachesTheListCallback() {
        // Both the local and the remote GET_TRANSACTIONS privileges are removed, so the call fails
        // before any request is made.
        val tm = managerWithout(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE)
        var failure: Failure? = null
        // The callback form gets (list, failure); with the privilege missing, only the failure is
        // set.
        GetTransactions.call(tm) { _, f -> failure = f }
        assertTrue(RenbezaHost.idleUntil { failure != null })
        assertEquals(430, failure?.code)
    }

    @Test
    fun loyaltyAsksTheAmount() {
        val events = CopyOnWriteArrayList<String>()
        RenbezaHost.newClient().transactionManager.requestFor(Loyalty(events)) { it.process() }
        assertTrue(RenbezaHost.idleUntil { "final" in events })
        // The order is fixed: the amount is asked first, the result follows, and onFinal comes
        // last.
        assertEquals(listOf("amount LOYALTY-1111", "success 700", "final"), events)
    }

    @Test
    fun cancellationOfGivenOrLatest() {
        val tm = RenbezaHost.newClient().transactionManager
        val first = await { PaymentTransaction.call(tm, Amount(100, dkk)) }.getOrThrow()
        val second = await { PaymentTransaction.call(tm, Amount(200, dkk)) }.getOrThrow()
        // Cancelling by request id cancels that transaction and returns it with the same id.
        assertEquals(first.requestId, await { CancellationTransaction.call(tm, first.requestId) }.getOrThrow().requestId)
        // Without an id, the latest transaction is cancelled, which here is the second payment.
        val latest = await { CancellationTransaction.call(tm) }.getOrThrow()
        assertEquals(second.requestId, latest.requestId)
        // Both stored transactions now have the CANCELLED state.
        assertEquals(listOf(ServerService.CANCELLED, ServerService.CANCELLED), app.state.transactions.map { it.state })
    }

    @Test
    fun transactionReceiptAndBatchesByRequestId() {
        val tm = RenbezaHost.newClient().transactionManager
        val paid = await { PaymentTransaction.call(tm, Amount(100, dkk)) }.getOrThrow()
        assertEquals(Amount(100, dkk), await { GetTransaction.call(tm, paid.requestId) }.getOrThrow().amount)
        // The receipt's STAN entry holds the transaction's audit number.
        assertEquals(paid.auditNumber, await { GetReceipt.call(tm, paid.requestId) }.getOrThrow()["STAN"])
        // The single payment puts exactly one batch in the list.
        assertEquals(listOf(paid.batchNumber), await { GetBatches.call(tm) }.getOrThrow().map { it.batchNumber })
    }

    /** Seven transactions come in three chunks of three and are handed over as one list. */
    @Test
    fun transactionsOverSeveralChunks() {
        val tm = RenbezaHost.newClient().transactionManager
        await { PaymentTransaction.call(tm, Amount(100, dkk)) }.getOrThrow()
        // Six copies of the first transaction make seven in all, which the app pages out three at
        // a time.
        repeat(6) { app.state.transactions += app.state.transactions[0] }
        var list: List<Transaction>? = null
        GetTransactions.call(tm) { transactions, _ -> list = transactions }
        assertTrue(RenbezaHost.idleUntil { list != null })
        assertEquals(7, list?.size)
        // The list reports the index of its last chunk, 2, because chunks are counted from 0 and
        // there are three.
        assertEquals(2, list?.chunk()?.chunk)
        // The chunked list hashes like a plain copy of its items, so it can be compared as an
        // ordinary List.
        assertEquals(list!!.toList().hashCode(), list.hashCode())
    }

    /** The suspend call gathers chunks up to its limit of 250 items and marks the list capped. */
    @Test
    fun chunkedListStopsAtItsLimit() {
        val tm = RenbezaHost.newClient().transactionManager
        await { PaymentTransaction.call(tm, Amount(100, dkk)) }.getOrThrow()
        // 261 stored transactions, given out 100 a page, reach TRANSACTION_LIMIT before the last
        // page.
        repeat(260) { app.state.transactions += app.state.transactions[0] }
        app.state.transactionPageSize = 100
        val list = await { GetTransactions.call(tm) }.getOrThrow()
        assertEquals(GetTransactions.TRANSACTION_LIMIT, list.size)
        assertTrue(list.chunk()!!.capped)
    }

    @Test
    fun abortBeforeProcessingEndsInOnAbort() {
        val client = RenbezaHost.newClient()
        val events = CopyOnWriteArrayList<String>()
        // The lambda aborts the request before it is processed. The 42 passed here never appears
        // in the events: both onAbort and onFailure report 800.
        client.transactionManager.requestFor(Loyalty(events)) { it.abort(42, "changed mind") }
        assertTrue(RenbezaHost.idleUntil { "final" in events })
        assertEquals(listOf("abort 800", "failure 800", "final"), events)
        // The one processed request ends in the ABORTED state.
        assertEquals(RequestState.ABORTED, client.transactionManager.processed().single().state)
    }

    /** Callback.abort reaches the app, which ends the waiting transaction: the app's 800 is the root cause. */
    @Test
    fun callbackAbortReachesTheApp() {
        val events = CopyOnWriteArrayList<String>()
        RenbezaHost.newClient().transactionManager.requestFor(object : Loyalty(events) {
            override fun onAmount(request: Request, loyaltyId: LoyaltyId, callback: Action.Callback<Amount>) {
                // The abort is sent to the app while it waits for the amount. onFailure gets 450,
                // the root cause stays the app's 800, and no transaction is stored.
                callback.abort(request, 42, "no amount")
            }
        }) { it.process() }
        assertTrue(RenbezaHost.idleUntil { "final" in events })
        assertEquals(listOf("abort 800", "failure 450", "final"), events)
        assertTrue(app.state.transactions.isEmpty())
    }

    /** A coroutine cancelled once its request exists aborts the request, which is not processed. */
    @Test
    fun cancelledCoroutineAbortsItsRequest() {
        val tm = RenbezaHost.newClient().transactionManager
        lateinit var job: Deferred<Transaction>
        // job is lateinit because the block refers to it. The trailing lambda runs once the
        // request exists and cancels the coroutine around it.
        job = CoroutineScope(Dispatchers.Unconfined).async { PaymentTransaction.call(tm, Amount(100, dkk)) { job.cancel() } }
        // Waits both for the cancellation and for the request to reach a final state, since the
        // request's abort ends on its own.
        assertTrue(RenbezaHost.idleUntil { job.isCancelled && tm.processed().any { it.state.final } })
        assertEquals(RequestState.ABORTED, tm.processed().single().state)
        // No transaction was stored, so the aborted request never reached the app's processing.
        assertTrue(app.state.transactions.isEmpty())
    }

    @Test
    fun failureFromTheAppIsThrown() {
        val tm = RenbezaHost.newClient().transactionManager
        // No transaction has this request id, so the call ends in a FailureException.
        val e = await { GetTransaction.call(tm, "unknown") }.exceptionOrNull() as FailureException
        assertEquals(TransactionFailures.TRANSACTION_NOT_FOUND, e.failure.detailedCode)
    }

    /** A delegate, as the .NET peers pass one, is sent as the action of its type. */
    private class Delegate(type: Class<out Action<*>>, arg: Any?, val events: MutableList<String>) : ActionDelegate(type, arg), TransactionAction<Any?> {
        /**
         * The cast holds only for delegates whose result is a Transaction, such as the loyalty one
         * below.
         */
        override fun onSuccess(request: Request, result: Any?) { events += "success ${(result as Transaction).amount?.value}" }
        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) { events += "failure ${failure.detailedCode}" }
        override fun onCallback(request: Request, data: Any?, callbackId: String, callback: Action.Callback<*>) {
            // The callback id names the callback being asked; for a loyalty transaction it is
            // "onAmount".
            events += callbackId
            @Suppress("UNCHECKED_CAST")
            (callback as Action.Callback<Amount>)(request, Amount(900, Currency.getInstance("DKK")))
        }
    }

    @Test
    fun delegateIsRoutedByItsType() {
        val tm = RenbezaHost.newClient().transactionManager
        val events = CopyOnWriteArrayList<String>()
        // Routed as a LoyaltyTransaction with the 0 DKK amount as its argument: two events follow,
        // the callback id and the success.
        tm.requestFor(Delegate(LoyaltyTransaction::class.java, Amount(0, dkk), events)) { it.process() }
        assertTrue(RenbezaHost.idleUntil { events.size == 2 })
        // Routed as a GetTransaction for the unknown id: its one event is the failure, with
        // detailed code 1800.
        tm.requestFor(Delegate(GetTransaction::class.java, "unknown", events)) { it.process() }
        assertTrue(RenbezaHost.idleUntil { events.size == 3 })
        assertEquals(listOf("onAmount", "success 900", "failure 1800"), events)
    }
}
