/*
 * Serves as a key whose equality is by identity, while its hash and string form come from its
 * name.
 */
package app.client.request

import app.util.Named

abstract class NamedKey(override val name: String) : Named {
    val unknown: Boolean = true

    override fun hashCode(): Int = name.hashCode()
    override fun toString(): String = name
    override fun equals(other: Any?): Boolean = this === other
}
