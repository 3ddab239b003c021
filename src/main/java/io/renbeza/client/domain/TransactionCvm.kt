package io.renbeza.client.domain

/**
 * The cardholder verification method of a transaction: one of [TransactionCvms], or an unknown
 * method by its name.
 */
interface TransactionCvm {
    val name: String
}

enum class TransactionCvms : TransactionCvm
