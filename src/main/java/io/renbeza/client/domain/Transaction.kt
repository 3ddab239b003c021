package io.renbeza.client.domain

import android.os.PersistableBundle
import io.renbeza.client.Output
import io.renbeza.client.Tier

/**
 * A payment, refund or loyalty transaction as Renbeza reports it.
 */
interface Transaction : Comparable<Transaction>, Output {
    val acquirer: Acquirer
    val requestId: String?
    val posReferenceNumber: String?
    val terminalId: String?
    val batchNumber: String?
    val batchType: BatchType?
    val auditNumber: String?
    val storeId: Long
    val acquirerStoreId: Any?
    val store: Store?
    val aid: Aid
    val partialPan: String?
    /** Epoch milliseconds. */
    val date: Long
    val loyaltyId: LoyaltyId?
    val receiptId: ReceiptId?
    val scheme: Scheme?
    val type: TransactionType?
    val state: TransactionState?
    val amount: Amount?
    val cvm: TransactionCvm?
    val receipt: Receipt?
    val posData: PersistableBundle?
    val appData: PersistableBundle?
    /** LOCAL for a transaction of a request of this client, REMOTE otherwise. */
    val origin: Tier
}
