package io.renbeza.client.domain

/**
 * The card read for a loyalty transaction.
 */
interface LoyaltyId {
    val id: String
    val scheme: Scheme
    val partialPan: String
    val aid: Aid
}
