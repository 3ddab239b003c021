package io.renbeza.client.domain

/**
 * A transaction type: one of [TransactionTypes], or an unknown type by its name.
 */
interface TransactionType {
    val name: String
}

enum class TransactionTypes : TransactionType {
    PURCHASE,
    REFUND,
}
