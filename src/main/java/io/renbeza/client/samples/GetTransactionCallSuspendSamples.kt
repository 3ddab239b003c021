/*
 * Sample suspend routines that query a client's transaction manager for batches, transactions and
 * receipts and report what they find through the client's log. Every routine wraps its calls in a
 * try that catches FailureException and logs it, so a failed lookup is reported and not
 * propagated. getBatchesSample hands the first batch's number on to getTransactionsSample.
 * getEndOfDaySample fetches batches, filters and groups them by formatted day, then fetches each
 * batch's transactions and sums the completed ones per scheme and transaction type. Single-item
 * lookups log a "No such" message when the call returns null.
 */
package io.renbeza.client.samples

import io.renbeza.client.ChunkedUtil
import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.call
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no fields, so the samples share no state between calls.
 */
object GetTransactionCallSuspendSamples {

    suspend fun getBatchesSample(client: Client) {

        val log = client.log

        try {

            // Called without a request code, unlike the end-of-day report, which passes one.
            val result: List<Batch> = GetBatches.call(client.transactionManager)

            val size = result.size
            // This guard is required because result[0] below would throw on an empty list.
            if (size == 0) {

                log("No batches")

            } else {

                log("Got %d batch(es): %s", size, result)

                // Which batch comes first depends on the order GetBatches returns; none is chosen
                // by date or number.
                val batchNumber = result[0].batchNumber

                getTransactionsSample(client, batchNumber)

            }

        } catch (e: FailureException) {
            log(e, "Could not get batches")
        }

    }

    /**
     * requestCode defaults to 42 and is passed to both GetBatches and GetTransactions. A null
     * endOfDayDate disables the date filter; otherwise it must equal a batch date rendered with
     * the "dd-MM-yyyy" pattern below. A null origin is passed through to GetTransactions
     * unchanged.
     */
    suspend fun getEndOfDaySample(client: Client,
                                  requestCode: Long? = 42,
                                  endOfDayDate: String? = null,
                                  origin: Tier? = null,
                                  locale: Locale = Locale.getDefault()) {

        val log = client.log

        // Simplified end-of-day report: completed transactions are summed per batch and scheme,
        // credit/debit transactions are not handled differently.

        try {

            // The formatter is created locally on each call because SimpleDateFormat is not
            // thread-safe. Its locale also governs how the date digits are rendered, so a filter
            // string must be written for the same locale.
            val sdf = SimpleDateFormat("dd-MM-yyyy", locale)

            val result = GetBatches.call(client.transactionManager, requestCode)

            // The chunk info may be null, and then the capped marker is never printed.
            val chunk = ChunkedUtil.chunk(result)

            // The filter and the grouping below use the same formatter, so every group key matches
            // the requested date when one is given.
            val allBatches = result.filter { endOfDayDate == null || sdf.format(Date(it.date)) == endOfDayDate }
            // groupBy keeps the order in which each day is first seen, so days are reported in the
            // order of the returned batches.
            val allDays = allBatches.groupBy { sdf.format(it.date) }

            log("Date:             %s", endOfDayDate ?: "any")
            log("Origin:           %s", origin ?: "any")
            log("Locale:           %s", locale)

            if (chunk != null && chunk.capped)
                log("All batches:      %d (capped!)", result.size)
            else
                log("All batches:      %d", result.size)

            log("Filtered batches: %d", allBatches.size)

            // The loop's endOfDayDate shadows the parameter; inside the loop it is the group's
            // formatted day.
            for ((endOfDayDate, batches) in allDays) {

                log("End-of-day report date: %s", endOfDayDate)
                log("----------------------------------")

                for (batch in batches) {

                    val transactions = GetTransactions.call(client.transactionManager, batch.batchNumber, origin, requestCode)

                    // This chunk shadows the outer one. When it is null, the count falls back to
                    // the list size.
                    val chunk = ChunkedUtil.chunk(transactions)
                    // Only completed transactions feed the sums; transactions in other states
                    // appear only in the "All transactions" count.
                    val completedTransactions = transactions.filter { t -> t.state == TransactionStates.COMPLETED }

                    val currency   = batch.currency
                    val currSize   = completedTransactions.size

                    // Each batch resets its totals to zero in the batch currency, so totals are
                    // never mixed across batches.
                    var totalAmount = Amount(0L, currency)
                    var totalCount  = 0

                    var totalRefund      = Amount(0L, currency)
                    var totalRefundCount = 0

                    var totalUnknown      = Amount(0L, currency)
                    var totalUnknownCount = 0

                    log("* Currency:               %s", batch.currency)
                    log("- Batch number:           %s", batch.batchNumber)

                    if (chunk != null && chunk.capped) {
                        log("- All transactions:       %d (capped!)", chunk.end)
                    } else {
                        log("- All transactions:       %d", chunk?.end ?: transactions.size)
                    }

                    log("- Completed transactions: %d", currSize)

                    if (currSize > 0) {

                        // Takes the last element as the minimum and the first as the maximum
                        // without comparing them. This holds only if transactions arrive in
                        // descending audit-number order.
                        val minSTAN = completedTransactions.last().auditNumber
                        val maxSTAN = completedTransactions.first().auditNumber

                        log("- Min STAN:               %s", minSTAN)
                        log("- Max STAN:               %s", maxSTAN)

                        // Sums amounts and counts per scheme and transaction type.

                        val allPurchases      = HashMap<String, Pair<Amount, Int>>()
                        val allRefunds        = HashMap<String, Pair<Amount, Int>>()
                        val allUnknowns       = HashMap<String, Pair<Amount, Int>>()
                        // Insertion order sets the order of the per-scheme output, and the set
                        // removes duplicate schemes.
                        val allSchemes        = LinkedHashSet<String>()

                        for (t in completedTransactions) {

                            // A transaction without an amount is skipped before its scheme is
                            // recorded. A scheme seen only on such transactions is never printed.
                            val amount = t.amount ?: continue
                            val scheme = t.aid.scheme

                            allSchemes += scheme

                            when (t.type) {

                                TransactionTypes.PURCHASE -> {
                                    val value = allPurchases[scheme]
                                    if (value == null) {
                                        allPurchases[scheme] = Pair(amount, 1)
                                    } else {
                                        allPurchases[scheme] = Pair(value.first + amount, value.second + 1)
                                    }
                                }

                                TransactionTypes.REFUND -> {
                                    val value = allRefunds[scheme]
                                    if (value == null) {
                                        // Refunds are stored as negative sums. A first refund of
                                        // 500 gives -500, and a second of 300 gives -500 - 300 =
                                        // -800.
                                        allRefunds[scheme] = Pair(amount.negated(), 1)
                                    } else {
                                        allRefunds[scheme] = Pair(value.first - amount, value.second + 1)
                                    }
                                }

                                else -> {
                                    // Any type other than purchase or refund is summed as a
                                    // positive amount here.
                                    val value = allUnknowns[scheme]
                                    if (value == null) {
                                        allUnknowns[scheme] = Pair(amount, 1)
                                    } else {
                                        allUnknowns[scheme] = Pair(value.first + amount, value.second + 1)
                                    }
                                }

                            }

                        }

                        for (scheme in allSchemes) {

                            log("- Scheme:                 %s", scheme)

                            // A missing entry becomes a zero pair, so every scheme prints both a
                            // purchase line and a refund line.
                            val purchases = allPurchases[scheme] ?: Pair(Amount(0L, currency), 0)
                            val refunds = allRefunds[scheme] ?: Pair(Amount(0L, currency), 0)
                            val unknowns = allUnknowns[scheme] ?: Pair(Amount(0L, currency), 0)

                            // Unknown amounts are kept out of these totals, so the net total at
                            // the end covers only purchases and refunds.
                            totalAmount       += purchases.first
                            totalRefund       += refunds.first
                            totalCount        += purchases.second
                            totalRefundCount  += refunds.second

                            log("  Purchases:              %d = %s", purchases.second,  purchases.first.forDisplay(locale))
                            log("  Refunds:                %d = %s", refunds.second,    refunds.first.forDisplay(locale))

                            // Unknowns are shown and added to the totals only when their sum is
                            // above zero; a zero or negative sum is dropped entirely.
                            if (unknowns.first.value > 0) {
                                log("  Unknowns:       %d = %s", unknowns.second,     unknowns.first.forDisplay(locale))
                                totalUnknown      += unknowns.first
                                totalUnknownCount += unknowns.second
                            }

                        }

                    }

                    log("= Total purchase:         %d = %s", totalCount,  totalAmount.forDisplay(locale))
                    log("= Total refund:           %d = %s", totalRefundCount,  totalRefund.forDisplay(locale))
                    // Because refunds are negative, this line is a net figure. For example,
                    // purchases of 1000 with refunds of -800 print 200.
                    log("= Total:                  %s", (totalAmount + totalRefund).forDisplay(locale))

                    if (totalUnknown.value > 0) {
                        log("= Total unknown:          %d = %s", totalUnknownCount, totalUnknown.forDisplay(locale))
                    }

                }

            }

        } catch (e: FailureException) {

            log(e, "Could not generate End-of-Day report(s)")

        }

    }

    /**
     * A null locale is passed to GetReceipt as is, and the comparison below is skipped.
     */
    suspend fun getReceiptSample(client: Client, requestId: String, locale: Locale? = null) {

        val log = client.log

        try {

            // A null result means no receipt exists for the id; failures arrive as
            // FailureException instead.
            val result: Receipt? = GetReceipt.call(client.transactionManager, requestId, locale)

            if (result == null) {

                log("No such receipt: %s", requestId)

            } else {

                // Locales are only compared when one was requested; an exact match is required,
                // so e.g. "en" and "en-GB" count as different locales.

                if (locale != null && locale != result.locale) {
                    log("Got localised receipt in different locale: %s -> %s (%s): %s", requestId, result.locale, locale, result)
                } else {
                    log("Got localised receipt: %s -> %s: %s", requestId, result.locale, result)
                }

            }

        } catch (e: FailureException) {
            log(e, "Could not get receipt: %s", requestId)
        }

    }

    suspend fun getTransactionSample(client: Client, requestId: String) {

        val log = client.log

        try {

            // The when over the nullable result smart-casts it to non-null in the else branch, so
            // result.state is accessed directly.
            when (val result: Transaction? = GetTransaction.call(client.transactionManager, requestId)) {
                null ->
                    log("No such transaction: %s", requestId)
                else ->
                    log("Got transaction with state: %s -> %s: %s", requestId, result.state, result)
            }

        } catch (e: FailureException) {
            log(e, "Could not get transaction: %s", requestId)
        }

    }

    suspend fun getTransactionWithReceiptSample(client: Client, requestId: String, locale: Locale?) {

        val log = client.log

        try {

            // Same lookup as getTransactionSample but with the locale passed along. The whole
            // result is logged as one value.
            when (val result: Transaction? = GetTransaction.call(client.transactionManager, requestId, locale)) {
                null ->
                    log("No such transaction: %s", requestId)
                else ->
                    log("Got transaction with state: %s -> %s: %s", requestId, result.state, result)
            }

        } catch (e: FailureException) {
            log(e, "Could not get transaction: %s", requestId)
        }

    }

    suspend fun getTransactionsSample(client: Client, batchNumber: String? = null, origin: Tier? = null) {

        val log = client.log

        try {

            // Null batchNumber and origin are passed straight through. The log lines below mention
            // only the origin, not the batch number.
            val result: List<Transaction> = GetTransactions.call(client.transactionManager, batchNumber, origin)
            val size = result.size

            when (size) {
                0 ->
                    log("No transactions: %s", origin)
                else ->
                    log("Got %d transaction(s): %s -> %s", size, origin, result)
            }

        } catch (e: FailureException) {
            log(e, "Could not get transactions: %s", origin)
        }

    }

}
