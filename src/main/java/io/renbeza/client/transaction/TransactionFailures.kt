package io.renbeza.client.transaction

/**
 * Failure codes related to transactions.
 */
public object TransactionFailures {

    /**
     * The transaction was declined.
     */
    public const val TRANSACTION_DECLINED: Int = 1000

    /**
     * The transaction was cancelled.
     */
    public const val TRANSACTION_CANCELLED: Int = 1100

    /**
     * The transaction failed.
     */
    public const val TRANSACTION_FAILED: Int = 1200

    /**
     * The transaction is incomplete.
     */
    public const val TRANSACTION_INCOMPLETE: Int = 1300

    /**
     * Loyalty is unavailable for the transaction.
     */
    public const val TRANSACTION_LOYALTY_UNAVAILABLE: Int = 1400

    /**
     * The transaction cannot be cancelled.
     */
    public const val TRANSACTION_NOT_CANCELABLE: Int = 1810

    /**
     * The transaction was not found.
     */
    public const val TRANSACTION_NOT_FOUND: Int = 1800

}
