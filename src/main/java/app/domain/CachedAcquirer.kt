/*
 * Keeps one shared acquirer instance per id, compared and hashed by id only.
 */
package app.domain

import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.notAvailable
import java.util.concurrent.ConcurrentHashMap

class CachedAcquirer(override val id: String, override val name: String) : Acquirer {
    override fun equals(other: Any?): Boolean = if (other is CachedAcquirer) when {
        this === other -> true
        else -> id == other.id // id is never null
    } else false

    override fun hashCode(): Int = id.hashCode() // id is never null

    override fun toString(): String = if (notAvailable(name)) id else "$id:$name"

    companion object AcquirerFactory {
        private val instances = ConcurrentHashMap<String, CachedAcquirer>(4, 1f)

        fun getOrCreate(id: String, name: String?): CachedAcquirer {
            // The first name seen for an id wins, and later calls with another name get the cached
            // instance unchanged. A null or blank name is stored as N/A, and entries are never
            // removed.
            return instances.getOrPut(id) {
                CachedAcquirer(id,
                    if (name.isNullOrBlank())
                        "N/A"
                    else
                        name
                )
            }
        }
    }
}
