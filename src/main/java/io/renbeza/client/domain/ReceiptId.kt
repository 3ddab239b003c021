/*
 * The id of a transaction's receipt together with its card scheme.
 */
package io.renbeza.client.domain

interface ReceiptId {
    val id: String
    val scheme: Scheme
}
