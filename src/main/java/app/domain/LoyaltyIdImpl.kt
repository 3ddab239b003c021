/*
 * Value type for a loyalty identifier whose equality and hash cover id, scheme, partial PAN and
 * aid, compared exactly.
 */
package app.domain

import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.LoyaltyId
import io.renbeza.client.domain.Scheme
import java.util.Objects

class LoyaltyIdImpl(
    override val id: String,
    override val scheme: Scheme,
    override val partialPan: String,
    override val aid: Aid
) : LoyaltyId {

    /**
     * Prints only id and scheme, so unequal values can print alike.
     */
    override fun toString(): String = "$id-$scheme"

    override fun equals(other: Any?): Boolean = if (other is LoyaltyIdImpl) when {
        this === other -> true
        else -> id == other.id && scheme == other.scheme && partialPan == other.partialPan && aid == other.aid
    } else false

    override fun hashCode(): Int = Objects.hash(id, scheme, partialPan, aid)
}
