package io.renbeza.client.domain

/**
 * A transaction state: one of [TransactionStates], or an unknown state by its name.
 */
interface TransactionState {
    val name: String
}

enum class TransactionStates : TransactionState {
    COMPLETED,
    DECLINED,
}
