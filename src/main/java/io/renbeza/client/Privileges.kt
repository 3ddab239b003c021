package io.renbeza.client

/**
 * The privileges an action may require, see [io.renbeza.client.meta.Require]. The [late] ones
 * allow a transaction whose amount is given after it starts.
 */
enum class Privileges(val late: Boolean = false) : Privilege {
    CONFIG,
    CONFIG_ADMIN,
    CONFIG_ADMIN_REMOTE,
    GET_TRANSACTIONS,
    GET_TRANSACTIONS_REMOTE,
    PURCHASE,
    PURCHASE_LATE_AMOUNT(true),
    REFUND,
    REFUND_LATE_AMOUNT(true),
    CANCELLATION
}
