/*
 * Value type for a receipt identifier: the id matches ignoring case, and the scheme must be equal.
 */
package app.domain

import io.renbeza.client.domain.ReceiptId
import io.renbeza.client.domain.Scheme
import java.util.Locale
import java.util.Objects

class ReceiptIdImpl(
    override val id: String,
    override val scheme: Scheme
) : ReceiptId {

    override fun toString(): String = "$id-$scheme"

    override fun equals(other: Any?): Boolean = if (other is ReceiptIdImpl) when {
        this === other -> true

        else -> id.equals(other.id, true) && scheme == other.scheme
    } else false

    /**
     * Uppercasing with Locale.US keeps the hash the same for ids that differ only in case.
     */
    override fun hashCode(): Int = Objects.hash(id.uppercase(Locale.US), scheme)
}
