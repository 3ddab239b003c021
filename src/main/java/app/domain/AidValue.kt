/*
 * Wraps an application identifier; equality and hash use only the aid string, ignoring case, so
 * name and scheme never affect them.
 */
package app.domain

import io.renbeza.client.domain.Aid
import java.util.Locale

class AidValue(override val aid: String, override val name: String, override val scheme: String) : Aid {
    override fun equals(other: Any?): Boolean = if (other is AidValue) when {
        this === other -> true
        else -> aid.equals(other.aid, true)
    } else false

    override fun hashCode(): Int = aid.uppercase(Locale.US).hashCode()

    override fun toString(): String = aid
}
