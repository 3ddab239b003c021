package io.renbeza.client.transaction

import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.domain.BatchType
import java.util.Locale

/**
 * The options of a transaction request.
 */
interface TransactionRequestOptions : RequestOptions {

    /**
     * Where the receipt is made, [Tier.REMOTE] unless set.
     */
    var receipt: Tier?

    /**
     * The locale of the card holder, for the receipt and what the card holder sees.
     */
    var cardHolderLocale: Locale?

    /**
     * The title the Renbeza app shows.
     */
    var appTitle: String?

    /**
     * The text the Renbeza app shows.
     */
    var appText: String?

    var batchType: BatchType?

    /**
     * Whether amounts are shown with ISO currency codes.
     */
    val amountIsoCodes: Boolean
}
